/*
 * Hosts one WebView in a fragment and connects it to a browser view model, a native toolbar and
 * credential dialogs. onViewCreated first gets the component from a view-model-scoped holder, then
 * reuses the existing WebView or builds a new one with its clients and JavaScript bridge.
 * Subscriptions that follow the WebView go into disposeBagFromOnCreate until onDestroy. Those made
 * in onStart go into disposeBagFromOnStart and are cleared in onStop. After each page finishes, a
 * check for a mobile-view meta tag decides whether the toolbar shows and triggers push setup once,
 * and saved WebView state is size-checked before it is kept.
 */
package com.cybozu.mobile.rw.view.browser

import android.Manifest
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.databinding.FragmentBrowserBinding
import com.cybozu.mobile.rw.fabric.di.BrowserComponent
import com.cybozu.mobile.rw.fabric.di.BrowserComponentImpl
import com.cybozu.mobile.rw.fabric.notification.RWNotificationChannel
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rw.legacyShared.util.ComponentHolder
import com.cybozu.mobile.rw.util.AlertBuilder
import com.cybozu.mobile.rw.view.foundation.RWRootContent
import com.cybozu.mobile.rwdomain.model.browser.BrowserViewModel
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.model.login.BasicAuthViewModel
import com.cybozu.mobile.slash.domain.model.login.ModifyUsernamePasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.ResetPasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.TwoFactorAuthDialogViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.disposables.CompositeDisposable

class BrowserFragment : Fragment(R.layout.fragment_browser), RWRootContent {
  /**
   * onDestroyView only detaches this WebView from its parent, so a recreated view reattaches the
   * same instance with its history; it is destroyed only in onDestroy.
   */
  private var webView: WebView? = null
  /**
   * Holds subscriptions to the WebView clients and to isLoadedMobileViewSubject, which live as
   * long as the WebView and are cleared only in onDestroy.
   */
  private var disposeBagFromOnCreate = CompositeDisposable()
  /**
   * Filled on each onStart and cleared in onStop; clear keeps the bag usable, so every start
   * subscribes once with no duplicates.
   */
  private var disposeBagFromOnStart = CompositeDisposable()
  /**
   * Becomes true once a view-model load request reaches the WebView, so the first resume then
   * skips the portal load.
   */
  private var loadedUrlExists = false
  private val singleton = SingletonComponentProvider.getInstance()

  /**
   * Scoped by viewModels, so the component survives configuration changes and is built only when
   * the holder is empty.
   */
  private val holder: ComponentHolder<BrowserComponent> by viewModels()
  private lateinit var browserComponent: BrowserComponent
  private lateinit var browserViewModel: BrowserViewModel
  private val binding by viewBinding<FragmentBrowserBinding>(CreateMethod.BIND)
  private lateinit var navigationIcon: Drawable
  private lateinit var rwWebViewClient: RWWebViewClient
  private lateinit var rwWebChromeClient: RWWebChromeClient

  /**
   * visitedUrl keeps isEnabled equal to canGoBack, so back moves through WebView history while
   * there is any and otherwise falls through to later handlers.
   */
  private val backPressedCallback = object : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
      webView?.run { if (canGoBack()) goBack() }
    }
  }
  /**
   * Separates the first resume, which may start the initial load, from later resumes, which only
   * check for blank content.
   */
  private var isFirstResume = true

  /**
   * Emits whether the page that just finished contains the mobile-view meta tag; a PublishSubject
   * reaches only current subscribers.
   */
  private val isLoadedMobileViewSubject = PublishSubject.create<Boolean>()
  /**
   * Starts at false, so the toolbar stays hidden until a finished page is found not to be a mobile
   * view.
   */
  val nativeNavigationVisibleSubject = BehaviorSubject.createDefault(false)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registered with the fragment as lifecycle owner, so the callback is removed when the
    // fragment is destroyed.
    requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

    val channel = RWNotificationChannel()
    channel.createDefaultChannel()
    // Called from onCreate so the activity-result launcher is registered before the fragment
    // starts, as that API requires.
    requestPostNotifications()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The provider is a public var and is read only here, so a replacement must be set before the
    // view is created.
    if (holder.component == null) holder.initComponent(browserComponentProvider)
    browserComponent = holder.component!!
    browserViewModel = browserComponent.browserViewModel

    // A surviving WebView only has its user agent checked for the expected marker, with a mismatch
    // logged as a non-fatal exception; otherwise initializeWebView builds one and may restore
    // saved state.
    webView?.apply {
      val userAgent = settings.userAgentString
      if (!userAgent.contains("kintone_mobile")) {
        Firebase.crashlytics.recordException(Throwable("Invalid UserAgent(KLOG-4935)"))
      }
    } ?: initializeWebView(savedInstanceState)

    // This works for a reused WebView because onDestroyView removed it from the old container.
    binding.browserWebviewContainer.addView(webView)
    setupNativeNavigationBar(binding.browserToolbar)
    initializeNavigationIcon()
  }

  override fun onStart() {
    super.onStart()
    setupViewModelBinding()
    setupUIBinding()
    setupProgressBar()
  }

  override fun onResume() {
    super.onResume()
    loadWebContentIfNeeded()
  }

  private fun loadWebContentIfNeeded() {
    // isFirstResume is cleared before the checks, so the portal load below is tried at most once
    // per fragment instance.
    if (isFirstResume) {
      isFirstResume = false
      if (loadedUrlExists) return
      // A null URL means neither restored state nor a load request has put a page in the WebView
      // yet.
      if (webView?.url == null) {
        browserViewModel.goToPortal()
      }
    } else {
      // 再表示時にコンテンツが空になっていたら再読み込みする
      if (webView?.contentHeight == 0) {
        webView?.reload()
        // Each such reload is also recorded as a non-fatal exception.
        Firebase.crashlytics.recordException(Throwable("Invalid webView contentHeight(KLOG-5432)"))
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // saveState writes the WebView state into outState, and the checks below then measure the byte
    // array stored under WEBVIEW_OUT_STATE_KEY.
    webView?.saveState(outState)

    if (outState.containsKey(WEBVIEW_OUT_STATE_KEY)) {
      val webViewBundleSize = outState.getByteArray(WEBVIEW_OUT_STATE_KEY)?.size

      if (webViewBundleSize != null) {
        // With the 307,200- and 512,000-byte limits, a 400 KB array (409,600 bytes) is only
        // logged, while a 600 KB array is logged, removed and reported.
        if (webViewBundleSize > WEBVIEW_BUNDLE_WARNING_SIZE) {
          Firebase.crashlytics.log("WebView Bundle Size: $webViewBundleSize bytes")
        }
        if (webViewBundleSize > WEBVIEW_BUNDLE_MAX_SIZE) {
          // After removal the fragment keeps no WebView state, so a restored fragment starts
          // without history and takes the first-resume load path.
          outState.remove(WEBVIEW_OUT_STATE_KEY)
          val webViewStateCapacityFullError = CBMError.log(getString(R.string.RWErrorMessage_WebViewStateCapacityFull))
          singleton.errorModel.fire(webViewStateCapacityFullError)
        }
      }
    }

    super.onSaveInstanceState(outState)
  }

  override fun onStop() {
    super.onStop()
    // Stops the view-model, toolbar and progress subscriptions while the fragment is not visible.
    disposeBagFromOnStart.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Detaches without destroying, so the WebView and its onCreate subscriptions can serve the
    // next view.
    webView?.run {
      parent?.run {
        (this as ViewGroup).removeView(webView)
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    disposeBagFromOnCreate.clear()
    // Subscriptions are cleared first, so no handler touches the WebView after it is destroyed.
    webView?.destroy()
  }

  private fun requestPostNotifications() {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions ask nothing,
    // and the result is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        // callback is not implemented
      }.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
  }

  private fun initializeWebView(savedInstanceState: Bundle?) {
    webView = WebView(requireContext()).apply {
      // State is restored before the clients and settings are attached.
      savedInstanceState?.run { restoreState(this) }

      rwWebViewClient = RWWebViewClient(
        browserComponent.userSingleton.userSessionModel.networkCredential,
        browserViewModel,
        browserComponent.userSingleton.navigator
      )
      this.webViewClient = rwWebViewClient

      // Download URLs become view-model requests; a URL that CBMURLImpl.create cannot parse is
      // ignored.
      setDownloadListener { url, _, _, _, _ ->
        CBMURLImpl.create(url)?.run {
          browserViewModel.startRequest(this)
          Firebase.crashlytics.recordException(Throwable("DownloadListener Called(KLOG-5432)"))
        }
      }

      // The chrome client is created and attached only when rootActivity is non-null, and it
      // observes the fragment lifecycle.
      this@BrowserFragment.rootActivity?.let {
        rwWebChromeClient = RWWebChromeClient(
          it,
          requireActivity().activityResultRegistry,
          browserComponent.userSingleton.navigator
        ).also { chromeClient ->
          lifecycle.addObserver(chromeClient)
          this@apply.webChromeClient = chromeClient
        }
      }
      with(settings) {
        javaScriptEnabled = true
        domStorageEnabled = true
        setGeolocationEnabled(true)
        // The browser user agent is built from the WebView's default string, which the user-agent
        // check in onViewCreated later relies on.
        userAgentString = singleton.userAgent.getForBrowser(userAgentString)
        mediaPlaybackRequiresUserGesture = false
      }
      val bridge = RWWebViewNativeInterface(requireContext(), singleton.device)
      // Exposes the native bridge to page JavaScript under this name on every page the WebView
      // loads.
      addJavascriptInterface(bridge, "KintoneNativeAndroid")
    }

    // After every finished page the script's result is compared with "true", so "false", "null" or
    // any other result counts as not a mobile view.
    rwWebViewClient.pageLoadState.pageFinished().subscribeBy { _ ->
      webView!!.evaluateJavascript("document.querySelector('meta[name=\"mobile-view-version\"]') !== null;") {
        isLoadedMobileViewSubject.onNext(it == "true")
      }
    }.disposed(disposeBagFromOnCreate)

    // Each visited URL refreshes whether the back callback takes back presses.
    rwWebViewClient.visitedUrl.subscribeBy { backPressedCallback.isEnabled = webView!!.canGoBack() }.disposed(disposeBagFromOnCreate)

    // Only HTTP errors that isBasicAuthError accepts open the Basic auth dialog.
    rwWebViewClient.receivedHttpError
      .filter { (request, response) -> isBasicAuthError(request, response) }
      .subscribeBy { promptBasicAuthentication(browserComponent.basicAuthViewModel) }
      .disposed(disposeBagFromOnCreate)

    // A mobile-view page hides the native toolbar, and any other page shows it.
    isLoadedMobileViewSubject.subscribeBy { nativeNavigationVisibleSubject.onNext(!it!!) }.disposed(disposeBagFromOnCreate)
    // take(1) makes only the first mobile-view page start push setup, once per WebView created.
    isLoadedMobileViewSubject.filter { it == true }.take(1).subscribeBy { browserViewModel.preparePushNotification() }.disposed(disposeBagFromOnCreate)
  }

  private fun setupProgressBar() {
    // combineLatest emits after both sources have emitted, whenever either one changes, and the
    // filter drops every pair whose load state is not Started.
    Observables.combineLatest(
      rwWebChromeClient.progress,
      rwWebViewClient.pageLoadState
    ).filter { (_, pageLoadState) -> pageLoadState == RWWebViewClient.PageLoadState.Started }
      .subscribeBy { (progress) ->
        if (!binding.browserProgressbar.isShown) {
          // A hidden bar is reset to 0 and shown; the progress value that triggered this is not
          // applied.
          binding.browserProgressbar.apply {
            setProgressCompat(0, false)
            show()
          }
        } else {
          // Progress only moves forward: with the bar at 40, a value of 30 is ignored, and a value
          // equal to max animates the bar and hides it.
          if (binding.browserProgressbar.progress < progress) {
            binding.browserProgressbar.setProgressCompat(progress, true)
          }
          if (progress == binding.browserProgressbar.max) {
            binding.browserProgressbar.hide()
          }
        }
      }.disposed(disposeBagFromOnStart)
  }

  private fun setupNativeNavigationBar(toolbar: Toolbar) {
    toolbar.run {
      inflateMenu(R.menu.browser_toolbar_menu)
      // Unknown items return false, so the click is not consumed.
      setOnMenuItemClickListener {
        when (it.itemId) {
          R.id.browser_toolbar_menu_home -> browserViewModel.goToPortal()
          R.id.browser_toolbar_menu_logout -> confirmLogoutOrCancel()
          R.id.browser_toolbar_menu_reload -> webView?.reload()
          else -> return@setOnMenuItemClickListener false
        }
        true
      }
      // setupUIBinding shows this icon only when the WebView can go back.
      setNavigationOnClickListener { webView?.goBack() }
      setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
    }
  }

  private fun initializeNavigationIcon() {
    // Reads homeAsUpIndicator from the toolbar's theme; the !! throws if the theme has no value,
    // and the TypedArray is recycled after reading.
    navigationIcon = binding.browserToolbar.context.obtainStyledAttributes(
      null,
      R.styleable.ActionBar,
      0, 0
    )
      .let {
        val icon = it.getDrawable(R.styleable.ActionBar_homeAsUpIndicator)!!
        it.recycle()
        icon
      }
  }

  private fun setupViewModelBinding() {
    // A request whose toURLString is null is skipped and leaves loadedUrlExists unchanged.
    browserViewModel.loadRequested.subscribeBy(
      onNext = {
        it.toURLString()?.run {
          webView?.loadUrl(this)
          loadedUrlExists = true
        }
      }
    ).disposed(disposeBagFromOnStart)
    // Stream errors in this and the following subscriptions are sent to Crashlytics instead of
    // being thrown.
    browserViewModel.urlAtAutoLoginFailure.subscribeBy(
      onError = { Firebase.crashlytics.recordException(it) },
      onNext = { confirmLogoutOrRetry(it) }
    ).disposed(disposeBagFromOnStart)
    browserViewModel.userCredentialUpdateRequested.subscribeBy(
      onError = { Firebase.crashlytics.recordException(it) },
      onNext = { prompt(it) }
    ).disposed(disposeBagFromOnStart)
    browserViewModel.passwordResetRequested.subscribeBy(
      onError = { Firebase.crashlytics.recordException(it) },
      onNext = { prompt(it) }
    ).disposed(disposeBagFromOnStart)
    browserViewModel.twoFactorAuthRequested.subscribeBy(
      onError = { Firebase.crashlytics.recordException(it) },
      onNext = { prompt(it) }
    ).disposed(disposeBagFromOnStart)
  }

  private fun setupUIBinding() {
    // Every emission also recomputes the back icon and the logout group, so both follow the latest
    // navigation-visibility value.
    nativeNavigationVisibleSubject.subscribeBy { visible ->
      binding.browserToolbar.navigationIcon = if (webView?.canGoBack() ?: false) navigationIcon else null
      binding.browserToolbar.menu.setGroupVisible(R.id.browser_toolbar_menu_logout_group, browserViewModel.logoutButtonVisible)
      binding.browserToolbar.visibility = if (visible) View.VISIBLE else View.GONE
    }.disposed(disposeBagFromOnStart)
  }

  private fun isBasicAuthError(request: WebResourceRequest, response: WebResourceResponse): Boolean {
    // Example: a main-frame 401 whose exact "WWW-Authenticate" key holds "Basic realm=..." returns
    // true, while "Digest ...", another status or a subframe request returns false.
    return request.isForMainFrame && response.statusCode == 401 && response.responseHeaders["WWW-Authenticate"]?.startsWith("Basic") == true
  }

  internal fun updateBasicAuthInfoReload() {
    // The session's current Basic credentials are passed to the WebView client before reload, so
    // the reloaded request can use them.
    browserComponent.userSingleton.userSessionModel.networkCredential.apply {
      rwWebViewClient.updateBasicAuthInfo(basicUsername, basicPassword)
    }
    webView?.reload()
  }

  private fun confirmLogoutOrRetry(url: CBMURL) {
    val dialog = AlertBuilder(false, this.javaClass.simpleName, "ConfirmLogoutOrRetry")
    dialog.run {
      setTitle(R.string.BrowserAutoLoginFailureDialog_Title)
      setMessage(R.string.BrowserAutoLoginFailureDialog_Message)
      setNegativeAction(R.string.BrowserAutoLoginFailureDialog_Logout, browserViewModel.onForceLogout)
      // Retry reloads the URL reported by the auto-login failure, and logout goes through
      // onForceLogout.
      setPositiveAction(R.string.BrowserAutoLoginFailureDialog_Retry, { _ -> url.toURLString()?.run { webView?.loadUrl(this) } })
      show(this@BrowserFragment)
    }
  }

  private fun confirmLogoutOrCancel() {
    val dialog = AlertBuilder(false, this.javaClass.simpleName, "ConfirmLogoutOrCancel")
    dialog.run {
      setTitle(R.string.BrowserLogoutDialog_Title)
      setMessage(R.string.BrowserLogoutDialog_Message)
      setNegativeAction(R.string.BrowserLogoutDialog_Cancel)
      // Cancel has no action, so dismissing the dialog keeps the session.
      setPositiveAction(R.string.BrowserLogoutDialog_Logout, browserViewModel.onForceLogout)
      show(this@BrowserFragment)
    }
  }

  private fun prompt(modifyUsernamePassword: ModifyUsernamePasswordViewModel) {
    val dialog = AlertBuilder(false, this.javaClass.simpleName, "ModifyUsernamePassword")
    dialog.run {
      setTitle(R.string.BrowserReloginDialog_Title)
      setMessage(R.string.BrowserReloginDialog_Message)
      setNegativeAction(R.string.BrowserReloginDialog_Cancel, browserViewModel.onForceLogout)
      setPositiveAction(R.string.BrowserReloginDialog_Login, modifyUsernamePassword.tryUpdate)
      // Autofill hints and importance exist only from API 26, so older versions get plain text
      // fields.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        addTextField(
          input = modifyUsernamePassword.usernameObservable,
          output = modifyUsernamePassword.usernameObserver,
          placeHolderId = R.string.BrowserReloginDialog_UsernamePlaceHolder,
          autofillHints = View.AUTOFILL_HINT_USERNAME,
          importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES,
          isSecureTextEntry = false
        )
        addTextField(
          output = modifyUsernamePassword.password,
          placeHolderId = R.string.BrowserReloginDialog_PasswordPlaceHolder,
          autofillHints = View.AUTOFILL_HINT_PASSWORD,
          importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES,
          isSecureTextEntry = true
        )
      } else {
        addTextField(
          input = modifyUsernamePassword.usernameObservable,
          output = modifyUsernamePassword.usernameObserver,
          placeHolderId = R.string.BrowserReloginDialog_UsernamePlaceHolder,
          isSecureTextEntry = false
        )
        addTextField(
          output = modifyUsernamePassword.password,
          placeHolderId = R.string.BrowserReloginDialog_PasswordPlaceHolder,
          isSecureTextEntry = true
        )
      }
      show(this@BrowserFragment)
    }
  }

  private fun prompt(resetPassword: ResetPasswordViewModel) {
    val dialog = AlertBuilder(false, this.javaClass.simpleName, "ResetPassword")
    dialog.run {
      setTitle(R.string.ResetPasswordDialog_Title)
      setMessage(R.string.ResetPasswordDialog_Message)
      setNegativeAction(R.string.ResetPasswordDialog_Cancel, browserViewModel.onForceLogout)
      setPositiveAction(R.string.ResetPasswordDialog_Reset, resetPassword.tryReset)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Both password fields share the "newPassword" hint.
        addTextField(
          output = resetPassword.newPassword,
          placeHolderId = R.string.ResetPasswordDialog_PlaceHolderNewPassword,
          autofillHints = "newPassword",
          importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES,
          isSecureTextEntry = true
        )
        addTextField(
          output = resetPassword.retypePassword,
          placeHolderId = R.string.ResetPasswordDialog_PlaceHolderConfirmPassword,
          autofillHints = "newPassword",
          importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES,
          isSecureTextEntry = true
        )
      } else {
        addTextField(
          output = resetPassword.newPassword,
          placeHolderId = R.string.ResetPasswordDialog_PlaceHolderNewPassword,
          isSecureTextEntry = true
        )
        addTextField(
          output = resetPassword.retypePassword,
          placeHolderId = R.string.ResetPasswordDialog_PlaceHolderConfirmPassword,
          isSecureTextEntry = true
        )
      }
      show(this@BrowserFragment)
    }
  }

  private fun prompt(twoFactorAuthDialog: TwoFactorAuthDialogViewModel) {
    val dialog = AlertBuilder(false, this.javaClass.simpleName, "TwoFactorAuth")
    dialog.run {
      setTitle(R.string.TwoFactorAuthDialog_Title)
      setMessage(R.string.TwoFactorAuthDialog_Message)
      setNegativeAction(R.string.TwoFactorAuthDialog_Cancel, browserViewModel.onForceLogout)
      setPositiveAction(R.string.TwoFactorAuthDialog_Auth, twoFactorAuthDialog.tryAuth)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        addTextField(
          output = twoFactorAuthDialog.twoFactorToken,
          placeHolderId = R.string.TwoFactorAuthDialog_Placeholder,
          importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO,
          isSecureTextEntry = false
        )
      } else {
        addTextField(
          output = twoFactorAuthDialog.twoFactorToken,
          placeHolderId = R.string.TwoFactorAuthDialog_Placeholder,
          isSecureTextEntry = false
        )
      }
      show(this@BrowserFragment)
    }
  }

  private fun promptBasicAuthentication(basicAuthViewModel: BasicAuthViewModel) {
    val dialog = AlertBuilder(false, this.javaClass.simpleName, "ResetBasicAuth")
    dialog.run {
      setTitle(R.string.BasicAuthDialog_Title)
      setMessage(R.string.ResetBasicAuthDialog_Message)
      setNegativeAction(R.string.ResetBasicAuthDialog_Cancel, browserViewModel.onForceLogout)
      // Success and error both update the WebView client and reload; the subscription is in the
      // onStart bag, so onStop cancels it.
      setPositiveAction(R.string.ResetBasicAuthDialog_Reset, {
        basicAuthViewModel.updateBasicAuth().subscribeBy(
          onError = { updateBasicAuthInfoReload() },
          onComplete = { updateBasicAuthInfoReload() }
        ).disposed(disposeBagFromOnStart)
      })
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        addTextField(
          input = basicAuthViewModel.userNameObservable,
          output = basicAuthViewModel.userNameObserver,
          placeHolderId = R.string.BasicAuthDialog_UsernamePlaceHolder,
          autofillHints = View.AUTOFILL_HINT_USERNAME,
          importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES,
          isSecureTextEntry = false
        )
        addTextField(
          output = basicAuthViewModel.passwordObserver,
          placeHolderId = R.string.BasicAuthDialog_PasswordPlaceHolder,
          autofillHints = View.AUTOFILL_HINT_PASSWORD,
          importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES,
          isSecureTextEntry = true
        )
      } else {
        addTextField(
          input = basicAuthViewModel.userNameObservable,
          output = basicAuthViewModel.userNameObserver,
          placeHolderId = R.string.BasicAuthDialog_UsernamePlaceHolder,
          isSecureTextEntry = false
        )
        addTextField(
          output = basicAuthViewModel.passwordObserver,
          placeHolderId = R.string.BasicAuthDialog_PasswordPlaceHolder,
          isSecureTextEntry = true
        )
      }
      show(this@BrowserFragment)
    }
  }

  companion object {
    /**
     * 300 * 1024 = 307,200 bytes; a larger saved state only adds a log line.
     */
    private const val WEBVIEW_BUNDLE_WARNING_SIZE = 300 * 1024 // 300KB
    private const val WEBVIEW_OUT_STATE_KEY = "WEBVIEW_CHROMIUM_STATE"
    /**
     * 500 * 1024 = 512,000 bytes; a larger saved state is removed from the bundle.
     */
    private const val WEBVIEW_BUNDLE_MAX_SIZE = 500 * 1024 // 500KB
  }

  /**
   * Reads the connectionSettingId from stored application data and builds the component on the
   * user-scoped component manager for that setting.
   */
  var browserComponentProvider: ComponentHolder.Provider<BrowserComponent> = object : ComponentHolder.Provider<BrowserComponent> {
    override fun initComponent(): BrowserComponent {
      val connectionSettingId = singleton.settingRepository.loadApplicationData().connectionSettingId
      return BrowserComponentImpl(UserSingletonComponentManagerProvider.getInstance().get(connectionSettingId))
    }
  }
}
