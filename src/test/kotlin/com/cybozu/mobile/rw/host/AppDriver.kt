package com.cybozu.mobile.rw.host

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.view.foundation.RootActivity
import com.cybozu.mobile.stubs.server.ServiceServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Launches RootActivity as the launcher would and works its screens as a person would. */
class AppDriver(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) {
    /**
     * setup() takes the activity through create, start and resume. The given intent is changed to
     * target RootActivity.
     */
    val controller: ActivityController<RootActivity> = Robolectric.buildActivity(
        RootActivity::class.java, intent.setClass(ApplicationProvider.getApplicationContext(), RootActivity::class.java)
    ).setup()
    val activity: RootActivity get() = controller.get()
    val nav: NavController get() = Navigation.findNavController(activity, R.id.nav_host_fragment)

    init {
        // Lets the start destination settle before any caller reads nav or fragment.
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(destination: Int) = idleUntil { nav.currentDestination?.id == destination }

    /** The fragment that the navigation host shows. */
    val fragment: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Looks only inside the current fragment's views, not in dialogs.
     */
    fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    fun type(id: Int, text: String) {
        // Idles after each input, so work posted by text watchers or click handlers runs before
        // the next step.
        view<EditText>(id).setText(text)
        idle()
    }

    fun click(id: Int) {
        view<Button>(id).performClick()
        idle()
    }

    /** The latest dialog shown, or the latest one under [title]. */
    fun dialog(title: Int? = null): androidx.appcompat.app.AlertDialog? =
        org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().lastOrNull {
            // Matches the title text against the string resource. With no title, the latest
            // AlertDialog of any kind is taken.
            title == null || it.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.text == activity.getString(title)
        }

    /** Types [texts] into the fields of the latest dialog (under [title]), in order, then presses its [button]. */
    fun answerDialog(vararg texts: String = emptyArray(), button: Int = android.content.DialogInterface.BUTTON_POSITIVE, title: Int? = null) {
        // The dialog can appear only after posted work runs, so the looper is run until it shows.
        idleUntil { dialog(title)?.isShowing == true }
        val dialog = dialog(title)!!
        fun fields(view: View): List<EditText> = when (view) {
            is EditText -> listOf(view)
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { fields(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Fields are taken depth-first in view order. zip stops at the shorter list, so extra
        // texts are ignored and extra fields are left as they are.
        fields(dialog.window!!.decorView).zip(texts).forEach { (field, text) -> field.setText(text) }
        idle()
        dialog.getButton(button).performClick()
        idle()
    }

    /** The browser screen's WebView. */
    val webView: WebView get() = view<android.widget.FrameLayout>(R.id.browser_webview_container).getChildAt(0) as WebView

    /** The page follows a link: the WebView asks its client, which returns true when the app takes the URL. */
    fun follow(url: String): Boolean = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, webRequest(url)).also { idle() }

    /** A page finishes loading and answers the app's check for the mobile view's meta tag. */
    fun pageFinished(mobileView: Boolean) {
        // The finished URL is whatever the WebView last loaded.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        idle()
        // The script call is made while the page finishes, so this answers it with "true" or
        // "false". Without the idle above, there would be no callback yet.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(mobileView.toString())
        idle()
    }

    /** Domain input in FQDN mode with the server stand-in's address, then Next. */
    fun enterDomain(server: ServiceServer) {
        waitFor(R.id.subdomainInputFragment)
        // The switch selects FQDN mode and must be set before the host is typed.
        view<android.widget.Switch>(R.id.subdomain_input_type).isChecked = true
        type(R.id.subdomain_input_subdomain, server.host)
        click(R.id.subdomain_input_next)
    }

    /** Domain input, then username and password, ending on the browser screen. */
    fun signIn(server: ServiceServer, username: String, password: String) {
        enterDomain(server)
        logIn(username, password)
        waitFor(R.id.browserFragment)
    }

    fun logIn(username: String, password: String) {
        waitFor(R.id.usernamePasswordInputFragment)
        type(R.id.username_password_input_username_input, username)
        type(R.id.username_password_input_password_input, password)
        click(R.id.username_password_input_login)
    }
}

/** A request from the WebView, as its client receives it. */
fun webRequest(url: String, mainFrame: Boolean = true): WebResourceRequest = object : WebResourceRequest {
    // Only the URL and the main-frame flag vary. Every request is a user-initiated, non-redirect
    // GET with no headers.
    override fun getUrl(): android.net.Uri = android.net.Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
