/*
 * Starts RootActivity in Robolectric with a plain launcher intent on a fresh test app and checks
 * that navigation ends on the subdomain input screen.
 */
package com.cybozu.mobile.rw

import android.content.Intent
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import com.cybozu.mobile.rw.view.foundation.RootActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cybozu.mobile.rw.host.AppTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(AppTestRunner::class)
class AppStartTest {
    @Test
    fun launcherIntentWithoutConnectionShowsSubdomainInput() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(ApplicationProvider.getApplicationContext(), RootActivity::class.java)
        // setup() takes the activity through create, start and resume with the launcher intent.
        val activity = Robolectric.buildActivity(RootActivity::class.java, intent).setup().get()
        // Runs queued main-looper work so navigation posted during startup has finished before the
        // destination is read.
        shadowOf(Looper.getMainLooper()).idle()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        assertEquals(R.id.subdomainInputFragment, nav.currentDestination?.id)
    }
}
