/*
 * Feeds a ViewPager2 with one FilePreviewFragment per input. Each fragment is created up front
 * with its input's bundle as arguments, so the page count always equals the input list size.
 */
package com.cybozu.mobile.rw.view.filepreview

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.cybozu.mobile.slash.android.util.extension.InputParcelable
import com.cybozu.mobile.slash.android.util.extension.bundle

class FilePageAdapter constructor(
    fragment: Fragment,
    inputList: List<InputParcelable>
) : FragmentStateAdapter(fragment) {

    /**
     * Built once in the constructor, so createFragment returns the same instance for a position.
     * Positions must be in 0 until inputList.size.
     */
    private val fragments: List<FilePreviewFragment> = inputList.map { inputFile ->
        FilePreviewFragment().apply {
            this.arguments = inputFile.bundle()
        }
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): FilePreviewFragment {
        return fragments[position]
    }
}
