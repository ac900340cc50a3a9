/*
 * Shows one file inside a host activity: it downloads or restores the file through
 * FilePreviewViewModel, draws images with a zoomable Compose view, and lets the user save a copy
 * or open the file in another app. onCreate registers the save-document launcher. onViewCreated
 * builds the Dagger component inside a view-model-scoped holder, starts the download, adds the
 * toolbar menu and sets the Compose content. Each onResume subscribes to the view model's streams
 * into disposeBag, and each onPause clears them again. This order matters: viewModel is assigned
 * in onViewCreated, and setupViewModelBinding in onResume depends on it.
 */
package com.cybozu.mobile.rw.view.filepreview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.rxjava3.subscribeAsState
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.databinding.FragmentFilePreviewBinding
import com.cybozu.mobile.rw.fabric.di.FilePreviewComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rw.legacyShared.util.ComponentHolder
import com.cybozu.mobile.rw.view.foundation.RWRootContent
import com.cybozu.mobile.rwdomain.entity.DownloadFileFromMenuLogEvent
import com.cybozu.mobile.rwdomain.entity.DownloadFileFromPreviewLogEvent
import com.cybozu.mobile.rwdomain.entity.FilePreviewLogEvent
import com.cybozu.mobile.rwdomain.entity.OpenFileOtherAppFromMenuLogEvent
import com.cybozu.mobile.rwdomain.entity.OpenFileOtherAppFromPreviewLogEvent
import com.cybozu.mobile.rwdomain.model.filepreview.FilePreviewViewModel
import com.cybozu.mobile.rwdomain.model.filepreview.FilePreviewViewModelInput
import com.cybozu.mobile.rwdomain.platform.RWFile
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.google.accompanist.themeadapter.material.MdcTheme
import com.jakewharton.rxbinding4.view.clicks
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FilePreviewFragment : Hilt_FilePreviewFragment(R.layout.fragment_file_preview),
    RWRootContent {

    // region Dependency
    private val singleton: SingletonComponent = SingletonComponentProvider.getInstance()
    // endregion

    // region Navigation Arguments
    private val args: FilePreviewFragmentArgs by navArgs()
    // endregion

    // region Holder
    private val holder: ComponentHolder<FilePreviewComponent> by viewModels()
    // endregion

    // region ViewModel
    internal lateinit var viewModel: FilePreviewViewModel
    // endregion

    // region ViewBinding
    private val binding: FragmentFilePreviewBinding by viewBinding()
    // endregion

    // region FilePageViewModel
    internal val parentViewModel: FilePageViewModel by activityViewModels()
    // endregion

    // region Disposables
    private var disposeBag = CompositeDisposable()
    // endregion

    // region Properties
    private var menu: Menu? = null

    /**
     * Assigned in onCreate, because activity-result launchers must be registered before the
     * fragment reaches the started state.
     */
    private lateinit var copyFileLauncher: ActivityResultLauncher<RWFile>
    // endregion

    private val downloadFileFromMenuLogEvent = DownloadFileFromMenuLogEvent(javaClass.simpleName)
    /**
     * Built once per fragment and tagged with the class's simple name. The menu and preview
     * variants record whether an action came from the toolbar or from the on-screen buttons.
     */
    private val openFileOtherAppFromMenuLogEvent = OpenFileOtherAppFromMenuLogEvent(javaClass.simpleName)
    private val downloadFileFromPreviewLogEvent = DownloadFileFromPreviewLogEvent(javaClass.simpleName)
    private val openFileOtherAppFromPreviewLogEvent = OpenFileOtherAppFromPreviewLogEvent(javaClass.simpleName)

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback gets the chosen document Uri, or null when the user cancels the picker.
        // Only a non-null Uri is passed on, as a string, to viewModel.copyFile.
        copyFileLauncher = registerForActivityResult(CreateDocumentContract()) {
            if (it != null) {
                viewModel.copyFile(
                    it.toString()
                )
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // setup Component
        holder.initComponent {
            // The input comes from the navigation arguments. The connection component is looked up
            // with the connection setting id stored in application data, so the preview uses that
            // connection's user-scoped dependencies.
            val input: FilePreviewViewModelInput = args.input
            val settingId = singleton.settingRepository.loadApplicationData().connectionSettingId
            val connectionComponent: UserSingletonComponent = UserSingletonComponentManagerProvider.getInstance().get(settingId)
            FilePreviewComponent(
                holder.savedStateHandle,
                connectionComponent,
                input,
            )
        }

        // setup ViewModel
        viewModel = holder.component!!.filePreviewViewModel

        // Runs in the fragment's own lifecycleScope, not the view lifecycle, so the suspend call
        // is cancelled only when the fragment itself is destroyed.
        lifecycleScope.launch {
            viewModel.downloadOrRestoreRWFile()
        }

        // setup Menu
        requireActivity().addMenuProvider(object : MenuProvider {
            // Keeps the inflated menu so the isMenuVisible subscription can toggle its group
            // later. Until this runs, menu is null and those emissions change nothing because of
            // the safe call.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.filepreview_menu, menu)
                this@FilePreviewFragment.menu = menu
            }

            override fun onPrepareMenu(menu: Menu) {
                // Items are only ever switched on here, and only when the current value is exactly
                // true (a null value counts as false). Hiding is left to setGroupVisible in
                // setupViewModelBinding.
                menu.children.forEach { item ->
                    if (viewModel.isMenuVisible.value == true) {
                        item.isVisible = true
                    }
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Returning true marks the item as handled, while false leaves other items to
                // other menu providers. Because the provider is tied to viewLifecycleOwner at
                // RESUMED, it is removed automatically as the view leaves that state.
                return when (menuItem.itemId) {
                    R.id.filePreview_menu_item_download -> {
                        viewModel.requestCopyFile()
                        parentViewModel.log(downloadFileFromMenuLogEvent)
                        true
                    }
                    R.id.filePreview_menu_item_view -> {
                        viewModel.requestOpenViewsheet()
                        parentViewModel.log(openFileOtherAppFromMenuLogEvent)
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        binding.filePreviewImageView.setContent {
            MdcTheme {
                // Shows Loading until downloadState emits its first value, so the composable
                // always has a state to draw.
                val downloadState = viewModel.downloadState.subscribeAsState(FilePreviewViewModel.DownloadState.Loading)

                // Passes a function reference rather than a value, so the composable can ask the
                // parent view model about swiping each time it needs to decide.
                ZoomImageComposable(
                    allowInterceptSwipe = parentViewModel::allowSwipe,
                    downloadState = downloadState.value,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume so the action bar is shown again after another screen may have
        // hidden it.
        setupDesign()

        // Subscriptions are rebuilt on each resume. This is safe only because onPause clears them
        // first; without that, the bag would hold duplicate subscribers after a pause and resume.
        setupViewModelBinding()
    }

    override fun onPause() {
        super.onPause()

        // clear() disposes the current subscriptions but keeps the bag usable, unlike dispose(),
        // which would make later additions dispose immediately.
        disposeBag.clear()
    }
    // endregion

    // region View Controls
    private fun setupViewModelBinding() {
        // RootActivity
        rootActivity?.supportActionBar?.title = viewModel.title

        // Menu
        viewModel.isMenuVisible
            .subscribeBy(onNext = { isVisible ->
                menu?.setGroupVisible(R.id.filePreview_menu, isVisible)
            })
            .disposed(disposeBag)

        // Shows or removes the progress indicator as the view model reports loading.
        viewModel.isProgressVisible
            .subscribeBy(onNext = { isVisible ->
                binding.filePreviewProgressIndicator.visibility = if (isVisible) VISIBLE else GONE
            })
            .disposed(disposeBag)

        // The icon, title and message always change together, so the failure label appears or
        // disappears as one unit.
        viewModel.isFailureLabelVisible
            .subscribeBy(onNext = { isVisible ->
                binding.filePreviewFileDownloadFailureIcon.visibility = if (isVisible) VISIBLE else GONE
                binding.filePreviewFileDownloadFailureTitle.visibility = if (isVisible) VISIBLE else GONE
                binding.filePreviewFileDownloadFailureMessage.visibility = if (isVisible) VISIBLE else GONE
            })
            .disposed(disposeBag)

        // Preview
        viewModel.downloadState.filter { it is FilePreviewViewModel.DownloadState.Complete }
            .map { (it as FilePreviewViewModel.DownloadState.Complete).rwFile }
            .subscribeBy(onNext = { previewFile(it) })
            .disposed(disposeBag)

        // Each emitted RWFile opens the system create-document screen. The empty onError keeps an
        // error from crashing the app, although the subscription still ends until the next resume.
        viewModel.copyFile
            .subscribeBy(
                onError = {  },
                onNext = { copyFileLauncher.launch(it) }
            )
            .disposed(disposeBag)

        // The file path is turned into a content Uri through FileProvider. The authority string
        // must match a provider declared in the app manifest, or getUriForFile throws.
        viewModel.openViewsheet
            .subscribeBy(
                onError = { },
                onNext = {
                    val uri = FileProvider.getUriForFile(
                        requireContext(),
                        "com.cybozu.kintone.mobile.provider",
                        File(it.filePath)
                    )
                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The read grant lets the receiving app open the content Uri. The explicit
                        // MIME type lets the chooser list only apps that handle that type.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        setDataAndType(uri, it.mimeType)
                    }
                    try {
                        startActivity(
                            Intent.createChooser(
                                intent,
                                null
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        // Reached when no app on the device can handle ACTION_VIEW for this type.
                        // The failure is reported through the shared error model instead of
                        // crashing.
                        singleton.errorModel.fire(CBMError.log("Unable to resolve ACTION_VIEW Intent."))
                    }
                }
            )
            .disposed(disposeBag)

        // Buttons
        binding.filePreviewSaveButton.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeBy(onNext = {
                viewModel.requestCopyFile()
                parentViewModel.log(downloadFileFromPreviewLogEvent)
            })
            .disposed(disposeBag)

        // throttleFirst passes the first click in each one-second window and drops the rest. For
        // example, taps at 0.0 s and 0.4 s give one request, and a tap at 1.2 s gives a second
        // one.
        binding.filePreviewViewButton.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeBy(onNext = {
                viewModel.requestOpenViewsheet()
                parentViewModel.log(openFileOtherAppFromPreviewLogEvent)
            })
            .disposed(disposeBag)
    }

    private fun previewFile(rwFile: RWFile) {

        // Image shows the Compose image view. NotSupport instead shows the cannot-preview group,
        // which holds the save and open buttons.
        when (rwFile.previewType) {
            RWFile.PreviewType.Image -> binding.filePreviewImageView.visibility = VISIBLE
            RWFile.PreviewType.NotSupport -> handleNotSupportedFile()
        }

        // Analytics
        if (rwFile.previewType is RWFile.PreviewType.Image) {
            // ファイルプレビュー時のログ
            val file = File(rwFile.filePath)
            // Logs the extension and size of the local file. File.length() returns 0 when the file
            // is missing, so the log event is still sent in that case.
            parentViewModel.log(
                FilePreviewLogEvent(
                    className = javaClass.simpleName,
                    extension = file.extension,
                    sizeByte = file.length()
                )
            )
        }
    }

    private fun handleNotSupportedFile() {
        // Making the group visible shows all of its member views at once.
        binding.filePreviewCannotPreviewGroup.visibility = VISIBLE
    }

    private fun setupDesign() {
        // rootActivity is null when the host is not the expected activity, and then nothing
        // happens.
        rootActivity?.supportActionBar?.show()
    }
    // endregion
}
