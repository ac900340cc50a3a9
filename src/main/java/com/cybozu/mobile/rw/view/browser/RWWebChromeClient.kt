/*
 * Acts as the WebView's chrome client: it forwards page-load progress to subscribers, runs a file
 * picker for file inputs, answers geolocation and media-capture permission requests, and confirms
 * beforeunload dialogs for download URLs without asking. onCreate must run first as a lifecycle
 * observer, because it registers the file chooser launcher, creates permissionRequester and sets
 * lifecycleOwner. Until then lifecycleOwner is null, so the handlers that launch coroutines do
 * nothing. A file request stores the WebView's callback in lastFilePathCallback and launches a
 * chooser that may include a camera option; the activity result then returns the picked or
 * captured URIs through that callback.
 */
package com.cybozu.mobile.rw.view.browser

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.format.DateFormat
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.domainimpl.platform.PermissionRequesterImpl
import com.cybozu.mobile.rw.view.foundation.RootActivity
import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.platform.PermissionRequester
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.launch

/**
 * RWWebChromeClientは画面にWebViewが表示されている際にAndroidで実装されている「ユーザーの画面表示」や
 * 「JavaScriptからのユーザーの操作の割り込み」を行う機能を提供します。
 * @property rootActivity 利用するactivity
 * @property registry startActivityForResultのlauncher処理が行われるレジストリ
 * @property navigator 利用するアプリ内ナビゲータ
 */
class RWWebChromeClient(
    private val rootActivity: RootActivity,
    private val registry: ActivityResultRegistry,
    private val navigator: Navigator
) : WebChromeClient(), DefaultLifecycleObserver {

    /**
     * Holds the WebView's callback while a chooser is open. Non-null means a chooser is in
     * progress, and it is cleared once a result is delivered.
     */
    private var lastFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Set in onCreate. Its lifecycleScope runs every permission coroutine in this class.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Assigned in onCreate. Handlers read it only inside lifecycleOwner's scope, and that scope
     * also exists only after onCreate.
     */
    lateinit var permissionRequester: PermissionRequester

    private var openFileChooser: ActivityResultLauncher<Intent>? = null
    /**
     * Content URI the camera writes to. It is kept so that a successful capture that returns no
     * data URI can still be reported.
     */
    private var photoUri: Uri? = null

    override fun onCreate(owner: LifecycleOwner) {
        // The launcher is registered under a fixed key and tied to owner's lifecycle. Its results
        // go to onActivityResultFromOpenFileChooser.
        this.openFileChooser = registry.register(
            "openFileChooser", owner, ActivityResultContracts.StartActivityForResult()
        ) {
            this.onActivityResultFromOpenFileChooser(it)
        }
        this.permissionRequester = PermissionRequesterImpl(registry, owner)
        this.lifecycleOwner = owner
    }

    /**
     * As a PublishSubject, it gives subscribers only the values emitted after they subscribe.
     * progress exposes it read-only.
     */
    private val progressSubject = PublishSubject.create<Int>()
    val progress: Observable<Int> = progressSubject

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)

        progressSubject.onNext(newProgress)
    }

    /**
     * `input[type=file]`をクリックした際にファイルを選択することが可能なインテントを表示します。
     *
     * @param webView 表示しているwebview
     * @param filePathCallback 選択したfileのuri情報を返すためのcallback
     * @param fileChooserParams `input[type=file]`からの情報
     *
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Returning false tells the WebView no chooser is shown, and the new callback is dropped
        // while the earlier one is still pending.
        return if (this.lastFilePathCallback != null) {
            // `input[type=file]`を2つ同時に表示させないようにします。
            false
        } else {
            // Camera permission is requested before the chooser is built, so the camera option
            // appears only if it is granted; the file option is always present. The callback is
            // stored synchronously, before the coroutine resumes, so the result handler can find
            // it.
            this.lifecycleOwner?.lifecycleScope?.launch {
                val granted = this@RWWebChromeClient.permissionRequester.request(
                    arrayOf(permission.CAMERA)
                )
                openFileChooser?.launch(createBottomSheetIntent(params = fileChooserParams, cameraGranted = granted))
            }
            this.lastFilePathCallback = filePathCallback
            true
        }
    }

    /**
     * `beforeunload`イベントが発生したURLがダウンロード対象の場合は確認なしで許可します。
     */
    override fun onJsBeforeUnload(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // フォーカスされているノードのURLを取得します。
        val msgHref = Handler(Looper.getMainLooper()).obtainMessage()
        // The main-looper Handler only supplies a Message. requestFocusNodeHref writes the focused
        // node's link into its data bundle under "url".
        view?.requestFocusNodeHref(msgHref)
        // If there is no url, or the URL cannot be parsed, returning false leaves the WebView's
        // default dialog handling in place.
        val beforeunloadEventOccurrenceUrl = msgHref.data.getString("url") ?: return false
        val cbmURL = CBMURLImpl.create(beforeunloadEventOccurrenceUrl) ?: return false
        if (navigator.isDownloadDo(cbmURL)) {
            // confirm lets the page unload with no prompt, and returning true tells the WebView
            // the dialog was handled.
            result?.confirm()
            return true
        }
        return false
    }

    private fun isSystemLocationEnabled(): Boolean {
        // API 28 and later expose isLocationEnabled directly. Older versions read the secure
        // setting instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (this.rootActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
        } else {
            this.isSystemLocationEnabledLegacy()
        }
    }

    private fun isSystemLocationEnabledLegacy(): Boolean {
        // A missing setting falls back to LOCATION_MODE_OFF, so it reads as disabled.
        return (Settings.Secure.getInt(this.rootActivity.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF)
    }

    @SuppressLint("MissingPermission")
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        if (origin == null || callback == null) {
            return
        }

        // When system location is off, the request is denied without asking for app permission.
        // The final false means the WebView does not retain the decision.
        if (!this.isSystemLocationEnabled()) {
            callback.invoke(origin, false, false)
            return
        }

        // The requester's result for coarse and fine location is passed as the decision. It is not
        // retained, so the page is asked again next time.
        this.lifecycleOwner?.lifecycleScope?.launch {
            val granted = this@RWWebChromeClient.permissionRequester.request(
                arrayOf(permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION)
            )

            callback.invoke(origin, granted, false)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        val cbmURL = CBMURLImpl.create(request?.origin.toString())

        // Media capture is allowed only for origins that navigator treats as its own domain. Other
        // origins, and origins that cannot be parsed, are denied at once.
        if (cbmURL == null || !this.navigator.isOwnDomain(cbmURL)) {
            request?.deny()
            return
        }

        if (request == null) {
            return
        }

        // If resources is null, the method returns without granting or denying.
        val requiredResources = request.resources ?: return

        this.lifecycleOwner?.lifecycleScope?.launch {
            var granted = true

            // Resources are checked in order. Audio needs two permissions and video needs the
            // camera, while other types are skipped but still passed to grant. For example, with
            // [audio, video], a refused audio request stops the loop, the camera is never asked
            // for, and the whole request is denied.
            for (requiredResource in requiredResources) {
                val requestedPermissions: Array<String> = when (requiredResource) {
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                        arrayOf(permission.MODIFY_AUDIO_SETTINGS, permission.RECORD_AUDIO)
                    }

                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
                        arrayOf(permission.CAMERA)
                    }

                    else -> {
                        continue
                    }
                }

                val requestResult =
                    this@RWWebChromeClient.permissionRequester.request(requestedPermissions)
                if (!requestResult) {
                    granted = false
                    break
                }
            }

            if (granted) {
                request.grant(requiredResources)
            } else {
                request.deny()
            }
        }
    }

    private fun onActivityResultFromOpenFileChooser(result: ActivityResult) {
        // Multiple selections arrive in clipData and a single one in data. Both are gathered, and
        // items without a URI are skipped.
        val totalItemCount = result.data?.clipData?.itemCount ?: 0
        val results = mutableListOf<Uri>()
        for (i in 0 until totalItemCount) {
            val uri = result.data?.clipData?.getItemAt(i)?.uri ?: continue
            results.add(uri)
        }
        val uri = result.data?.data
        if (uri != null) {
            results.add(uri)
        }

        val photoUri = this.photoUri

        // The camera writes to photoUri and may return no data. An empty result with RESULT_OK and
        // a prepared photoUri is therefore taken as the captured photo.
        if (results.isEmpty() && photoUri != null && result.resultCode == Activity.RESULT_OK) {
            results.add(photoUri)
            this.photoUri = null
        }
        // A cancel delivers an empty array. Clearing the callback then lets the next file input
        // open a chooser.
        this.lastFilePathCallback?.onReceiveValue(results.toTypedArray())
        this.lastFilePathCallback = null
    }

    private fun createBottomSheetIntent(params: FileChooserParams?, cameraGranted: Boolean): Intent {
        // The chooser's main intent is the file picker, and the camera is added as an extra
        // initial option.
        return Intent(Intent.ACTION_CHOOSER).apply {
            if (cameraGranted) {
                putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(createCameraIntent()))
            }
            putExtra(Intent.EXTRA_TITLE, this@RWWebChromeClient.rootActivity.getString(R.string.RWWebChromeClient_ActionChooser_Title))
            putExtra(Intent.EXTRA_INTENT, createFileIntent(params = params))
        }
    }

    private fun createFileIntent(params: FileChooserParams?): Intent {
        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            if (params != null) {
                // Multiple selection is allowed only for MODE_OPEN_MULTIPLE. Without params, the
                // extra is not set.
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.mode == FileChooserParams.MODE_OPEN_MULTIPLE)
            }
            // Every MIME type is offered.
            type = "*/*"
        }
    }

    private fun createCameraIntent(): Intent {
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // Building this intent creates the target file and records photoUri as a side effect,
            // so each launch with camera permission replaces the previous photoUri.
            putExtra(MediaStore.EXTRA_OUTPUT, createPhotoUri().also { this@RWWebChromeClient.photoUri = it })
            // The camera app is granted write access to the content URI.
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }

    private fun createPhotoUri(): Uri {
        // The name is a local timestamp to the second, so two captures in the same second share
        // one file.
        val format = DateFormat.format("yyyyMMdd_HHmmss", Date()).toString()
        val file = createEmptyFile(File(this.rootActivity.cacheDir, "/$FILE_PROVIDER_DIRECTORY_NAME/${format}.jpg"))
        // FileProvider turns the cache file into a content URI that another app can write to.
        return FileProvider.getUriForFile(this.rootActivity, "com.cybozu.kintone.mobile.provider", file)
    }

    private fun createEmptyFile(file: File): File {
        // An existing file is returned as is. An IOException is printed, and the file object is
        // still returned.
        val isMissing = !file.exists()
        if (isMissing) {
            try {
                file.parentFile!!.mkdirs()
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }

    companion object {
        /**
         * Subdirectory of cacheDir that is shared by createPhotoUri and the cleanup below.
         */
        private const val FILE_PROVIDER_DIRECTORY_NAME = "cache-image-capture"

        /**
         * cacheに残っている撮影した画像データを削除する関数です。
         */
        fun removeCacheImageCaptureDir(context: Context) {
            // Deletes the capture directory and everything in it, and ignores the result.
            deleteDirectory(File(context.cacheDir, "/$FILE_PROVIDER_DIRECTORY_NAME"))
        }

        private fun deleteDirectory(directoryToBeDeleted: File): Boolean {
            // listFiles returns null for plain files, which ends the recursion. Children are
            // deleted first because File.delete fails on a directory that is not empty.
            val allContents = directoryToBeDeleted.listFiles()
            if (allContents != null) {
                for (file in allContents) {
                    deleteDirectory(file)
                }
            }
            return directoryToBeDeleted.delete()
        }
    }
}
