/*
 * Hosts the app's navigation graph and turns outside inputs into screen changes: launch and new
 * intents (easy-setting files, deep links, push payloads), internal rw URLs from the URL router,
 * app links and SAML requests. onCreate subscribes to singleton streams, and every subscription
 * goes into disposeBag until onDestroy. All navigation goes through
 * navigateTo(RWNavigationRequest). When the fragment manager has already saved state, the request
 * is pushed into the view model's navigateQueue instead. onStart subscribes to that queue and
 * replays each request through the same method. URLs the app should not handle are sent out
 * through openExternalApp.
 */
package com.cybozu.mobile.rw.view.foundation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.constant.FileConst
import com.cybozu.mobile.rw.databinding.ActivityRootBinding
import com.cybozu.mobile.rw.domainimpl.entity.KintonePushPayloadImpl
import com.cybozu.mobile.rw.extension.IntentHandleType
import com.cybozu.mobile.rw.extension.generateMaskedShowMessage
import com.cybozu.mobile.rw.extension.generateShowMessage
import com.cybozu.mobile.rw.extension.handleType
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rw.util.AlertBuilder
import com.cybozu.mobile.rw.view.browser.BrowserFragment
import com.cybozu.mobile.rw.view.filepreview.FilePreviewFragmentInputImpl
import com.cybozu.mobile.rw.view.setting.ImportCertificateFragmentInput
import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.platform.AppLinksPlatformModel
import com.cybozu.mobile.rwdomain.platform.FilePreviewCopier
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.android.util.Async
import com.cybozu.mobile.slash.android.util.extension.bundle
import com.cybozu.mobile.slash.android.util.extension.toUri
import com.cybozu.mobile.slash.android.view.foundation.SamlAuthentication
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.io.IOException
import java.net.URLDecoder

@AndroidEntryPoint
class RootActivity : Hilt_RootActivity() {
    private lateinit var navController: NavController

    /**
     * Set only between onStart and onStop, so queued navigation requests are handled only while
     * the activity is started.
     */
    private var navigateQueueDisposable: Disposable? = null

    /**
     * Holds every onCreate subscription; it is cleared in onDestroy.
     */
    private val disposeBag = CompositeDisposable()

    private val singleton = SingletonComponentProvider.getInstance()

    /**
     * KotlinJsonAdapterFactory lets Moshi build the KintonePushPayloadImpl adapter by reflection
     * in handlePushPayload.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    /**
     * CreateMethod.BIND binds the view set by setContentView, so binding must not be read before
     * that call in onCreate.
     */
    private val binding: ActivityRootBinding by viewBinding(CreateMethod.BIND)
    /**
     * Activity-scoped view model, so navigateQueue outlives configuration-change recreation of the
     * activity.
     */
    private val property by viewModels<RootActivityProperty>()

    /**
     * Hides the action bar on destinations with a null or empty label. For fragment destinations
     * it also logs a screen_view event with the simple class name, e.g. "a.b.BrowserFragment"
     * gives "BrowserFragment".
     */
    private val onDestinationChangedListener = NavController.OnDestinationChangedListener { controller, destination, _ ->
        when {
            controller.currentDestination?.label.isNullOrEmpty() -> {
                supportActionBar?.hide()
            }
            else -> {
                supportActionBar?.show()
            }
        }

        if (destination is FragmentNavigator.Destination) {
            Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
                param(FirebaseAnalytics.Param.SCREEN_CLASS, destination.className.split(".").last())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before findNavController below, which looks up nav_host_fragment in this
        // layout.
        setContentView(R.layout.activity_root)

        // For each error, an alert is shown only if generateShowMessage returns a message. The
        // masked message is logged to analytics on its own. Stream errors are swallowed by the
        // empty onError.
        singleton.generalViewModel.error.subscribeBy(
            onError = {},
            onNext = {
                it.generateShowMessage()?.let { message ->
                    AlertBuilder(true, this.javaClass.simpleName, "GeneralError")
                        .setMessage(message)
                        .setPositiveAction(R.string.Dialog_OK)
                        .show(this)
                }
                it.generateMaskedShowMessage()?.let { message ->
                    Firebase.analytics.logEvent("rw_show_error") {
                        param("rw_error_message", message)
                    }
                }
            }
        ).disposed(disposeBag)

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        // Both listed destinations are top-level, so no Up arrow appears on them. The fallback
        // listener returns false when navigateUp cannot pop.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(R.id.subdomainInputFragment, R.id.browserFragment)
        ).setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)

        singleton.urlRouter.requestUrl.subscribeBy(onNext = { handleRequestURL(it) }).disposed(disposeBag)

        singleton.filePreviewCopier.copyResult
            .subscribeBy(
                onNext = {
                    when (it) {
                        FilePreviewCopier.CopyResult.Success -> {
                            Snackbar.make(binding.activityRoot, R.string.FilePreview_SaveFileComplete, Snackbar.LENGTH_LONG).show()
                        }
                        FilePreviewCopier.CopyResult.Error -> {
                            Snackbar.make(binding.activityRoot, R.string.FilePreview_SaveFileError, Snackbar.LENGTH_LONG).show()
                        }
                    }
                }
            ).disposed(disposeBag)

        // With no saved connection setting, the link is dropped. On the same domain, the link goes
        // to executeAppLinks unless the browser is already showing. On another domain, it is
        // cleared and opened outside the app.
        singleton.appLinksPlatformModel.appLinks.subscribeBy(
            onNext = { url ->
                val settingRepository = singleton.settingRepository
                val settingId = settingRepository.loadApplicationData().connectionSettingId
                when (val setting = settingRepository.loadConnectionSetting(settingId)) {
                    null -> {
                        singleton.appLinksPlatformModel.clearAppLinks()
                        Firebase.analytics.logEvent("rw_app_links_not_logged_in", null)
                    }
                    else -> {
                        if (singleton.dotcomUtility.equalDomain(url, CBMURLImpl.create(setting.url)!!)) {
                            // 同一ドメインのAppLinks処理
                            Firebase.analytics.logEvent("rw_app_links_match_domain", null)
                            // When the current destination is BrowserFragment, nothing is done
                            // here and the link is not cleared.
                            val currentDestination = navController.currentDestination as FragmentNavigator.Destination
                            if (currentDestination.className != BrowserFragment::class.java.canonicalName) {
                                val userSingletonComponent = UserSingletonComponentManagerProvider.getInstance().get(settingId)
                                executeAppLinks(singleton.appLinksPlatformModel, userSingletonComponent.navigator, url)
                            }
                        } else {
                            // 異なるドメインのAppLinks処理
                            singleton.appLinksPlatformModel.clearAppLinks()
                            Firebase.analytics.logEvent("rw_app_links_diff_domain", null)
                            openExternalApp(url)
                        }
                    }
                }
            }
        ).disposed(disposeBag)

        // Registered in onCreate because activity result launchers must be registered before the
        // activity is started. When the SAML screen closes, the delegate is told.
        val launcher = registerForActivityResult(SamlAuthentication.OpenSamlAuthentication()) {
            singleton.samlAuthEventDelegate.onCloseChromeCustomTab()
        }

        singleton.samlAuthEventDelegate.requestSamlAuthEvent.subscribeBy(
            onNext = { url ->
                launcher.launch(url)
            }
        ).disposed(disposeBag)

        // Runs after all subscriptions exist, so app links and SAML events fired while handling
        // the intent reach the handlers above.
        handleIntent(intent, savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // Added in onResume and removed in onPause, so the listener is active only while the
        // activity is resumed.
        navController.addOnDestinationChangedListener(onDestinationChangedListener)
    }

    override fun onStart() {
        super.onStart()

        // Requests queued while state was saved come back here and go through navigateTo again.
        navigateQueueDisposable = property.navigateQueue.asObservable().subscribeBy(onNext = { navigateTo(it) })
    }

    override fun onStop() {
        super.onStop()

        navigateQueueDisposable?.dispose()
        navigateQueueDisposable = null
    }

    override fun onPause() {
        super.onPause()

        navController.removeOnDestinationChangedListener(onDestinationChangedListener)
    }

    override fun onDestroy() {
        super.onDestroy()

        disposeBag.clear()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Falls back to the default Up handling when the nav controller has nothing to pop.
        return Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * If the default VIEW handler is this app itself (it claims the link), the URL is forced into
     * Chrome when Chrome can handle https. Without Chrome, BrowserNotFound is reported and nothing
     * opens. Otherwise the system picks the handler, and a missing handler is reported as
     * FailedToOpenScheme.
     */
    private fun openExternalApp(url: CBMURL) {
        var resolveIntent: Intent? = null
        val resolveInfo = resolveActivityWithMatchDefaultOnly(Intent(Intent.ACTION_VIEW, url.toUri()))
        if (resolveInfo != null && resolveInfo.activityInfo.packageName == packageName) {
            // resolveInfo が自分自身の場合
            val resolveInfoChrome = resolveActivityWithMatchDefaultOnly(Intent(Intent.ACTION_VIEW, Uri.parse("https://")).apply { setPackage("com.android.chrome") })
            if (resolveInfoChrome != null) {
                resolveIntent = createActionViewIntent(url.toUri(), "com.android.chrome")
            } else {
                singleton.errorModel.fire(CBMError.view(RWViewError.BrowserNotFound))
                return
            }
        }
        val intent = resolveIntent ?: createActionViewIntent(url.toUri(), null)
        try {
            startActivity(intent)
        } catch (error: ActivityNotFoundException) {
            singleton.errorModel.fire(CBMError.domain(SlashDomainError.FailedToOpenScheme))
        }
    }

    private fun createActionViewIntent(uri: Uri?, packageName: String?): Intent {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Replaces all flags with NEW_TASK, so the other app opens in its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A null package leaves the intent unrestricted for the system resolver.
        intent.setPackage(packageName)
        return intent
    }

    private fun resolveActivityWithMatchDefaultOnly(intent: Intent): ResolveInfo? {
        // API 33 added the ResolveInfoFlags overload; older releases use the int-flags overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RWApplication.getInstance()
                .packageManager.resolveActivity(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
        } else {
            RWApplication.getInstance().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        }
    }

    /**
     * Guest-register links are cleared and opened externally. download.do links are cleared and
     * shown in file preview. Any other link pops back to an existing browserFragment without
     * clearing the app link.
     */
    private fun executeAppLinks(appLinksPlatformModel: AppLinksPlatformModel, navigator: Navigator, url: CBMURL) {
        if (navigator.isGuestRegister(url)) {
            appLinksPlatformModel.clearAppLinks()
            openExternalApp(url)
        } else if (navigator.isDownloadDo(url)) {
            appLinksPlatformModel.clearAppLinks()
            toFilePreview(url)
        } else {
            navController.popBackStack(R.id.browserFragment, false)
        }
    }

    /**
     * Only the rw scheme is routed in-app; any other scheme opens externally. The path checks are
     * independent ifs. An unknown rw path does nothing, and /rw/crash throws on purpose.
     */
    private fun handleRequestURL(url: CBMURL) {
        if (url.scheme == "rw") {
            if (url.path == "/rw/toppage") {
                handleToppageURL()
            }
            if (url.path == "/rw/initialsetup") {
                navigateTo(R.id.subdomainInputFragment)
            }
            if (url.path == "/rw/browser") {
                navigateTo(R.id.browserFragment)
            }
            if (url.path == "/rw/config") {
                navigateTo(R.id.cheatConfigFragment)
            }
            if (url.path == "/rw/crash") {
                throw RuntimeException("/rw/crash: Test Crash")
            }
            // Matches e.g. "/k/12/api/file/download.do?x=1". It needs a leading "/k", then "/api",
            // then "download.do" later in the path.
            if (Regex("^/k.*/api.*download\\.do.*").matches(url.path)) {
                toFilePreview(url)
            }
        } else {
            openExternalApp(url)
        }
    }

    private fun toFilePreview(url: CBMURL) {
        url.scheme = "https"

        val urlString = url.toURLString()!!
        val fileName = URLDecoder.decode(url.lastPath.ifEmpty { FileConst.FILE_NAME_UNKNOWN }, "utf-8")
        val inputBundle = FilePreviewFragmentInputImpl(urlString, fileName).bundle()
        navigateTo(R.id.filePreviewFragment, inputBundle)
    }

    /**
     * Sends the rw URL back through urlRouter via Async.callOnMain instead of calling
     * handleRequestURL directly.
     */
    private fun redirect(urlString: String) {
        Async.callOnMain {
            singleton.urlRouter.open(CBMURLImpl.create(urlString)!!)
        }
    }

    /**
     * Clears the back stack first. It then sends users without a connection setting to initial
     * setup and everyone else to the browser.
     */
    private fun handleToppageURL() {
        popToRoot()
        val settingRepository = singleton.settingRepository
        val settingId = settingRepository.loadApplicationData().connectionSettingId
        when (settingRepository.loadConnectionSetting(settingId)) {
            null -> redirect("rw://localhost/rw/initialsetup")
            else -> redirect("rw://localhost/rw/browser")
        }
    }

    /**
     * A null intent or handle type is ignored.
     */
    private fun handleIntent(intent: Intent?, savedInstanceState: Bundle? = null) {
        when (val type = intent?.handleType) {
            is IntentHandleType.EasySetting -> {
                handleEasySetting(type.fileUri)
            }
            is IntentHandleType.DeepLink -> {
                // A saved state means the activity was recreated, so the launch deep link is not
                // handled again.
                if (savedInstanceState == null) {
                    handleDeepLink(type.uri)
                }
            }
            is IntentHandleType.PushNotification -> {
                handlePushPayload(type.payload)
            }
            IntentHandleType.None -> {
                // do nothing
            }
            null -> {
                // do nothing
            }
        }
    }

    /**
     * A certificate file is imported only when no connection setting exists. The import screen
     * becomes the only screen after popToRoot. Otherwise an alert tells the user a connection is
     * already configured.
     */
    private fun handleEasySetting(uri: Uri) {
        val settingRepository = singleton.settingRepository
        val applicationData = settingRepository.loadApplicationData()
        if (settingRepository.loadConnectionSetting(applicationData.connectionSettingId) == null) {
            val input = ImportCertificateFragmentInput(uri.toString()).bundle()
            popToRoot()
            navigateTo(R.id.importCertificateFragment, input)
        } else {
            AlertBuilder(true, this.javaClass.simpleName, "AlreadyLoginEasySettingError")
                .setMessage(R.string.ImportCertificateHandler_ConnectionSettingConfigured)
                .setPositiveAction(R.string.Dialog_OK)
                .show(this)
        }
    }

    /**
     * https links go to the app-links stream, rw links are routed here, and the SAML callback
     * scheme finishes SAML auth. Other schemes, and URLs CBMURLImpl.create cannot parse, are
     * ignored.
     */
    private fun handleDeepLink(uri: Uri) {
        when (uri.scheme) {
            "https" -> {
                CBMURLImpl.create(uri.toString())?.let { cbmURL ->
                    singleton.appLinksPlatformModel.fire(cbmURL)
                }
            }
            "rw" -> {
                CBMURLImpl.create(uri.toString())?.let { cbmURL ->
                    handleRequestURL(cbmURL)
                }
            }
            singleton.slashProvidedService.samlCallbackIdentifier -> {
                singleton.samlAuthEventDelegate.onSamlAuthSuccess(uri)
            }
        }
    }

    /**
     * JSON that parses to null is ignored. Invalid or non-JSON payloads are caught and dropped
     * without an error.
     */
    private fun handlePushPayload(jsonString: String) {
        val adapter = moshi.adapter(KintonePushPayloadImpl::class.java)

        try {
            val payload = adapter.fromJson(jsonString)
            payload?.run {
                singleton.pushNotificationPlatformModel.fire(payload)
            }
        } catch (e: JsonDataException) {
            // given payload is invalid kintone payload, do nothing
        } catch (e: IOException) {
            // given payload is not JSON, do nothing
        }
    }

    fun navigateTo(fragmentId: Int, args: Bundle? = null) {
        navigateTo(RWNavigationRequest(false, fragmentId, args))
    }

    /**
     * A request with popToRoot set and no fragmentId only clears the back stack.
     */
    private fun popToRoot() {
        navigateTo(RWNavigationRequest(true, null, null))
    }

    /**
     * While the fragment manager has saved its state, navigation could fail. So the request is
     * queued and replayed after onStart. Otherwise the pop runs before the navigate, so a combined
     * request leaves the target as the only screen.
     */
    private fun navigateTo(navigationRequest: RWNavigationRequest) {
        if (supportFragmentManager.isStateSaved) {
            property.navigateQueue.push(navigationRequest)
        } else {
            if (navigationRequest.popToRoot) {
                popToRootInternal()
            }

            navigationRequest.fragmentId?.let {
                navigateToInternal(it, navigationRequest.args)
            }
        }
    }

    private fun popToRootInternal() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // Popping the graph id inclusively removes every destination of nav_graph from the back
        // stack.
        navController.popBackStack(R.id.nav_graph, true)
    }

    private fun navigateToInternal(fragmentId: Int, args: Bundle? = null) {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        val navOptions = NavOptions.Builder().apply {
            // Slide animations apply only when a current destination exists and it is not
            // rootFragment. Leaving rootFragment, or navigating with no destination, has no
            // animation.
            if (navController.currentDestination?.let { it.id != R.id.rootFragment } == true) {
                setEnterAnim(R.anim.slide_in_right)
                setExitAnim(R.anim.slide_out_left)
                setPopEnterAnim(R.anim.slide_in_left)
                setPopExitAnim(R.anim.slide_out_right)
            }
        }.build()
        navController.navigate(fragmentId, args, navOptions)
    }
}
