package com.cybozu.mobile.rw.host

import android.content.Intent
import android.os.Looper
import android.view.View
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
    val controller: ActivityController<RootActivity> = Robolectric.buildActivity(
        RootActivity::class.java, intent.setClass(ApplicationProvider.getApplicationContext(), RootActivity::class.java)
    ).setup()
    val activity: RootActivity get() = controller.get()
    val nav: NavController get() = Navigation.findNavController(activity, R.id.nav_host_fragment)

    init {
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(destination: Int) = idleUntil { nav.currentDestination?.id == destination }

    /** The fragment that the navigation host shows. */
    val fragment: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    fun type(id: Int, text: String) {
        view<EditText>(id).setText(text)
        idle()
    }

    fun click(id: Int) {
        view<Button>(id).performClick()
        idle()
    }

    /** Types [texts] into the latest dialog's fields, in order, then presses its [button]. */
    fun answerDialog(vararg texts: String = emptyArray(), button: Int = android.content.DialogInterface.BUTTON_POSITIVE) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        fun fields(view: View): List<EditText> = when (view) {
            is EditText -> listOf(view)
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { fields(view.getChildAt(it)) }
            else -> emptyList()
        }
        fields(dialog.window!!.decorView).zip(texts).forEach { (field, text) -> field.setText(text) }
        idle()
        dialog.getButton(button).performClick()
        idle()
    }

    /** Domain input in FQDN mode with the server stand-in's address, then Next. */
    fun enterDomain(server: ServiceServer) {
        waitFor(R.id.subdomainInputFragment)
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
