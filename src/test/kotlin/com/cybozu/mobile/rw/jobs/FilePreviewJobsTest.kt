package com.cybozu.mobile.rw.jobs

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.host.AppDriver
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.idleUntil
import com.cybozu.mobile.rw.view.filepreview.FilePreviewFragment
import com.cybozu.mobile.stubs.server.ServiceServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** File preview of the server stand-in's files: download into the cache, image or cannot-preview. */
@RunWith(AppTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class FilePreviewJobsTest {
    private val files = File.createTempFile("files", "").apply { delete(); mkdirs() }
    private val server = ServiceServer(
        ServiceServer.Config(
            accounts = listOf(ServiceServer.Account("alice", "pw")), filesDir = files,
            certificate = ServiceServer.certificateIn(AppTestRunner.STAND_IN_DIR)
        )
    ).start()

    @After
    fun stop() = server.stop()

    private fun AppDriver.preview(name: String) {
        // What the app's navigator makes of a download.do link in the page
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("rw://${server.host}/k/api/record/download.do/-/$name?app=1")))
        idle()
        waitFor(R.id.filePreviewFragment)
    }

    @Test
    fun imageIsDownloadedOnceIntoTheCacheAndShown() {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, File(files, "photo.png").outputStream())
        val app = AppDriver().apply { signIn(server, "alice", "pw") }

        app.preview("photo.png")
        idleUntil { app.view<View>(R.id.filePreview_progress_indicator).visibility != View.VISIBLE }
        assertEquals(listOf("photo.png"), server.downloads)
        val cached = File(app.activity.cacheDir, "cache-file-preview").walk().filter { it.name == "photo.png" }.toList()
        assertEquals(1, cached.size)
        assertEquals(View.VISIBLE, app.view<View>(R.id.filePreview_image_view).visibility)
        assertTrue(app.view<View>(R.id.filePreview_cannot_preview_group).visibility != View.VISIBLE)

        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor(R.id.browserFragment)
        app.preview("photo.png")
        idleUntil { app.view<View>(R.id.filePreview_progress_indicator).visibility != View.VISIBLE }
        assertEquals(listOf("photo.png"), server.downloads)
        assertTrue(app.fragment is FilePreviewFragment)
    }

    @Test
    fun otherFileShowsCannotPreviewAndMissingFileShowsTheFailure() {
        File(files, "notes.txt").writeText("plain text")
        val app = AppDriver().apply { signIn(server, "alice", "pw") }

        app.preview("notes.txt")
        idleUntil { app.view<View>(R.id.filePreview_cannot_preview_group).visibility == View.VISIBLE }

        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor(R.id.browserFragment)
        app.preview("missing.png")
        idleUntil { app.view<View>(R.id.filePreview_file_download_failure_message).visibility == View.VISIBLE }
    }

    @Test
    fun saveCopiesToTheChosenPlaceAndOpenInSendsAContentUri() {
        File(files, "notes.txt").writeText("plain text")
        val app = AppDriver().apply { signIn(server, "alice", "pw") }
        app.preview("notes.txt")
        idleUntil { app.view<View>(R.id.filePreview_cannot_preview_group).visibility == View.VISIBLE }

        app.click(R.id.filePreview_save_button)
        val create = org.robolectric.Shadows.shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        val target = File.createTempFile("saved", ".txt")
        org.robolectric.Shadows.shadowOf(app.activity).receiveResult(create, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        idleUntil { target.readText() == "plain text" }
        idleUntil {
            app.activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() ==
                app.activity.getString(R.string.FilePreview_SaveFileComplete)
        }

        app.click(R.id.filePreview_view_button)
        val chooser = org.robolectric.Shadows.shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data?.scheme)
        assertEquals("com.cybozu.kintone.mobile.provider", view.data?.authority)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
