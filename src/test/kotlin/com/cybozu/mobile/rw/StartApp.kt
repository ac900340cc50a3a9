/*
 * Builds the start intent from a system property, drives RootActivity through setup and several
 * looper passes, then reports the current navigation destination, the visible texts and a picture
 * of the window.
 */
package com.cybozu.mobile.rw

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import com.cybozu.mobile.rw.fabric.firebase.RWFirebaseMessagingService
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.view.foundation.RootActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in Robolectric, as its host (README: "Start"). It launches RootActivity with the
 * launcher intent, or with -Dstart.intent: a URL (rw://localhost/rw/config), an easy-setting file
 * path, or a push payload in JSON. Then it prints the screen and writes target/start/screen.png.
 * It asserts nothing.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A missing property becomes empty, which selects the launcher intent.
        val given = System.getProperty("start.intent").orEmpty()
        // Cases are tried in order: empty, then JSON, then an existing file, and anything else is
        // parsed as a URI and opened with ACTION_VIEW.
        val intent = when {
            given.isEmpty() -> Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // Leading spaces are ignored, so "  {\"k\":1}" counts as a push payload even if a file
            // has that name.
            given.trimStart().startsWith("{") -> Intent().putExtra(RWFirebaseMessagingService.PAYLOAD_KEY, given)
            // absoluteFile makes the URI carry a full path even when the property gives a relative
            // one.
            File(given).isFile -> Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(given).absoluteFile), "application/cybozu-setting")
            else -> Intent(Intent.ACTION_VIEW, Uri.parse(given))
        }.setClass(context, RootActivity::class.java)

        val activity = Robolectric.buildActivity(RootActivity::class.java, intent).setup().get()
        // Five idle passes with 100 ms pauses give work posted from other threads time to reach
        // the main looper and run.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

        val destination = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination
        // displayName is the resource name, such as
        // "com.cybozu.mobile.rw:id/subdomainInputFragment", printed as "subdomainInputFragment".
        println("Screen: ${destination?.displayName?.substringAfterLast('/')} (label \"${destination?.label ?: ""}\")")
        println("Texts:")
        texts(activity.window.decorView).forEach { println("  $it") }

        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the window has not been laid out
        // and has zero width or height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/start if it is
        // missing.
        val png = File("target/start/screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${png.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        // An invisible or gone view is skipped together with all its children.
        view.visibility != View.VISIBLE -> emptyList()
        // Shows the text if it is not blank, else the hint in brackets; an empty field with hint
        // "Subdomain" prints "[Subdomain]".
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
