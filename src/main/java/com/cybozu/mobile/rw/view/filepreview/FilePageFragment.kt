/*
 * Shows the file previews of one record as a swipeable pager. When its view is created, the
 * fragment asks the activity-scoped view model to load the file list for the app and record IDs
 * from its navigation arguments. It then collects two view model flows while the view is at least
 * STARTED: one rebuilds the pager adapter and one turns user swiping on or off. A page-change
 * callback logs the user's first swipe once per view.
 */
package com.cybozu.mobile.rw.view.filepreview

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.databinding.FragmentFilePageBinding
import com.cybozu.mobile.rw.view.foundation.RWRootContent
import com.cybozu.mobile.rwdomain.entity.FileSwipeLogEvent
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
internal class FilePageFragment : Hilt_FilePageFragment(R.layout.fragment_file_page),
    RWRootContent {
    private val args by navArgs<FilePageFragmentArgs>()
    /**
     * Scoped to the hosting activity, so any fragment in that activity that uses
     * activityViewModels gets this same instance and its state.
     */
    internal val viewModel: FilePageViewModel by activityViewModels()
    internal val binding: FragmentFilePageBinding by viewBinding(CreateMethod.BIND)
    /**
     * One event object per fragment instance, tagged with the fragment's simple class name and
     * reused by every log call.
     */
    private val fileSwipeLogEvent = FileSwipeLogEvent(javaClass.simpleName)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so recreating the view reloads the list before the flows
        // below are collected.
        viewModel.getFileUrlList(args.input.appId, args.input.recordId)
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emission builds a new adapter instead of updating the existing one, so all
                // pages are recreated from the new list.
                viewModel.filePreviewInputList.collect { inputList ->
                    binding.viewpager.adapter = FilePageAdapter(this@FilePageFragment, inputList)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // When false, the user cannot swipe, but code can still change pages.
                viewModel.allowSwipe.collect { newAllowSwipe ->
                    binding.viewpager.isUserInputEnabled = newAllowSwipe
                }
            }
        }

        binding.viewpager.registerFirstSwipeCallBack {
            viewModel.log(fileSwipeLogEvent)
        }
    }
}

/**
 * Registers a [ViewPager2.OnPageChangeCallback] that ignores the page selection sent when the
 * ViewPager is initialized and executes [callback] only once, on the first page selection after it.
 */
internal inline fun ViewPager2.registerFirstSwipeCallBack(crossinline callback: () -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

        // Marks the first onPageSelected, which the pager sends for its initial page. For example,
        // with selections 0, 1 and 2, page 0 is skipped, page 1 triggers the callback and page 2
        // does nothing.
        private var isLoaded = false
        private var isSentLog = false

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            if (!isLoaded) {
                isLoaded = true
                return
            }

            // Limits the callback to one call for each registered listener.
            if (isSentLog) return

            /*
             * notice user swiping for the first time
             */
            callback.invoke()
            isSentLog = true
        }
    })
}
