package com.cybozu.mobile.rw.jobs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import androidx.core.view.drawToBitmap
import androidx.core.view.isVisible
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.host.AppDriver
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.idleUntil
import com.cybozu.mobile.rw.usecase.CreateFilePreviewInputUseCase
import com.cybozu.mobile.rw.view.filepreview.FilePreviewFragment
import com.cybozu.mobile.stubs.server.ServiceServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** File preview of the server stand-in's files: download into the cache, image or cannot-preview. */
@RunWith(AppTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class FilePreviewJobsTest {
    /**
     * createTempFile gives a unique name; deleting it and calling mkdirs turns that name into an
     * empty directory for the server's files.
     */
    private val files = File.createTempFile("files", "").apply { delete(); mkdirs() }
    private val server = ServiceServer(
        ServiceServer.Config(
            accounts = listOf(ServiceServer.Account("alice", "pw")), filesDir = files,
            certificate = ServiceServer.certificateIn(AppTestRunner.STAND_IN_DIR)
        )
    ).start()

    /** What LogEventRepositoryImpl writes before it hands each event to Firebase Analytics. */
    private val analytics = mutableListOf<String>()
    /**
     * Timber trees are process-wide, so this one is uprooted in stop() to keep it from collecting
     * events from later tests.
     */
    private val analyticsLog = object : timber.log.Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (tag == "Kintone Firebase Analytics") analytics += message
        }
    }

    @Before
    fun plant() = timber.log.Timber.plant(analyticsLog)

    @After
    fun stop() {
        timber.log.Timber.uproot(analyticsLog)
        server.stop()
    }

    /**
     * Idling before waitFor lets the new intent's navigation run before the preview fragment is
     * awaited.
     */
    private fun AppDriver.preview(name: String) {
        // What the app's navigator makes of a download.do link in the page
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("rw://${server.host}/k/api/record/download.do/-/$name?app=1")))
        idle()
        waitFor(R.id.filePreviewFragment)
    }

    @Test
    fun imageIsDownloadedOnceIntoTheCacheAndShown() {
        // An 8x8 PNG is written straight into the server's file directory, so the download has a
        // real image to decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, File(files, "photo.png").outputStream())
        val app = AppDriver().apply { signIn(server, "alice", "pw") }

        app.preview("photo.png")
        // The progress indicator leaving the visible state marks the end of loading, whether it
        // succeeded or not.
        idleUntil { app.view<View>(R.id.filePreview_progress_indicator).visibility != View.VISIBLE }
        // The server records each download request, so one entry means the file was fetched once.
        assertEquals(listOf("photo.png"), server.downloads)
        val cached = File(app.activity.cacheDir, "cache-file-preview").walk().filter { it.name == "photo.png" }.toList()
        assertEquals(1, cached.size)
        assertEquals(View.VISIBLE, app.view<View>(R.id.filePreview_image_view).visibility)
        assertTrue(app.view<View>(R.id.filePreview_cannot_preview_group).visibility != View.VISIBLE)
        val size = File(files, "photo.png").length()
        // A single preview event is expected, carrying the extension and a size in bytes equal to
        // the served file's length.
        assertEquals(
            listOf("name : rw_file_preview\nparams: StringParam(key=rw_screen_class, value=FilePreviewFragment), " +
                "StringParam(key=rw_file_extension, value=png), LongParam(key=rw_file_size_byte, value=$size)"),
            analytics
        )

        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor(R.id.browserFragment)
        // The second preview of the same file is served from the cache, so the server's download
        // list stays at one entry.
        app.preview("photo.png")
        idleUntil { app.view<View>(R.id.filePreview_progress_indicator).visibility != View.VISIBLE }
        assertEquals(listOf("photo.png"), server.downloads)
        assertTrue(app.fragment is FilePreviewFragment)
    }

    @Test
    fun expiredSessionSignsInAgainBeforeTheDownload() {
        File(files, "notes.txt").writeText("plain text")
        val app = AppDriver().apply { signIn(server, "alice", "pw") }
        // Expiring the sessions forces a new sign-in. The preview still reaches the cannot-preview
        // state for the text file, and the server records one download.
        server.expireSessions()

        app.preview("notes.txt")
        idleUntil { app.view<View>(R.id.filePreview_cannot_preview_group).visibility == View.VISIBLE }
        assertEquals(listOf("notes.txt"), server.downloads)
    }

    @Test
    fun doubleTapAndPinchZoomTheImage() {
        // Four stripes, red, green, blue, yellow: at 2x about the centre, the first eighth of the
        // view shows the second stripe.
        val stripes = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        // Pixel index it lies in column it % 40, and column / 10 picks the stripe; for example it
        // = 57 gives column 17, stripe 1, green.
        Bitmap.createBitmap(IntArray(40 * 10) { stripes[it % 40 / 10] }, 40, 10, Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.PNG, 100, File(files, "stripes.png").outputStream())
        val app = AppDriver().apply { signIn(server, "alice", "pw") }
        app.preview("stripes.png")
        val image = app.view<View>(R.id.filePreview_image_view)
        // In a 40-wide image, the point one eighth across sits at column 5, which is red. At 2x
        // about the centre (column 20) that point shows column 20 + (5 − 20) / 2 = 12.5, which is
        // green.
        fun colourAtFirstEighth() = image.drawToBitmap().getPixel(image.width / 8, image.height / 2)
        // Waiting for red makes sure the image is loaded and fitted before any gesture starts.
        idleUntil { image.isVisible && colourAtFirstEighth() == Color.RED }
        // allowSwipe is false while the image keeps the gesture for itself, which is how the pager
        // knows not to swipe.
        val swipe = (app.fragment as FilePreviewFragment).parentViewModel.allowSwipe
        val (x, y) = image.width / 2f to image.height / 2f
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, vararg xs: Float) {
            // Pointers get ids 0 to n−1 and all share the centre y, so only their x positions
            // differ.
            val ids = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val points = Array(xs.size) { MotionEvent.PointerCoords().apply { this.x = xs[it]; this.y = y; pressure = 1f; size = 1f } }
            // Each event comes 50 ms after the last, so gesture detectors get ordered times. A
            // down, up, down, up sequence spans 150 ms, inside the platform's double-tap timeout.
            time += 50
            image.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs.size, ids, points, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
            app.idle()
        }
        fun doubleTap() = repeat(2) { touch(MotionEvent.ACTION_DOWN, x); touch(MotionEvent.ACTION_UP, x) }

        // Pinch out: the image takes the gesture, so the pager may not swipe.
        touch(MotionEvent.ACTION_DOWN, x - 20)
        // Pointer index 1 is packed into the action bits by shifting it by
        // ACTION_POINTER_INDEX_SHIFT.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, x + 20)
        // The fingers move from 40 px apart to 120 px apart, a pinch out.
        touch(MotionEvent.ACTION_MOVE, x - 60, x + 60)
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 60, x + 60)
        touch(MotionEvent.ACTION_UP, x - 60)
        idleUntil { !swipe.value && colourAtFirstEighth() == Color.GREEN }
        // A double tap on a zoomed image goes back to the fitted size, the next one zooms to 2x.
        doubleTap()
        idleUntil { swipe.value && colourAtFirstEighth() == Color.RED }
        doubleTap()
        idleUntil { !swipe.value && colourAtFirstEighth() == Color.GREEN }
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
        // A file the server does not have ends in the download failure message, not the
        // cannot-preview group.
        idleUntil { app.view<View>(R.id.filePreview_file_download_failure_message).visibility == View.VISIBLE }
    }

    @Test
    fun saveCopiesToTheChosenPlaceAndOpenInSendsAContentUri() {
        File(files, "notes.txt").writeText("plain text")
        val app = AppDriver().apply { signIn(server, "alice", "pw") }
        app.preview("notes.txt")
        idleUntil { app.view<View>(R.id.filePreview_cannot_preview_group).visibility == View.VISIBLE }

        // Save starts ACTION_CREATE_DOCUMENT. Returning a file URI makes the app copy the cached
        // file there and then show the completion snackbar.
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

        // Open-in sends a chooser that wraps a VIEW intent for a content URI from the app's
        // provider, with a read grant so the receiving app can open it.
        app.click(R.id.filePreview_view_button)
        val chooser = org.robolectric.Shadows.shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data?.scheme)
        assertEquals("com.cybozu.kintone.mobile.provider", view.data?.authority)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Only event names are compared, taken from the first line of each message. Exactly these
        // two are logged, so the cannot-preview text file logged no preview event.
        assertEquals(
            listOf("rw_download_file_from_preview", "rw_open_file_other_app_from_preview"),
            analytics.map { it.lines().first().removePrefix("name : ") }
        )
    }

    @Test
    fun fileNameOfALinkIsDecodedOnce() {
        // %25 decodes to '%', %20 decodes to a space, and '+' stays a plus. A second decode would
        // then meet the bare '%' left by the first.
        val inputs = CreateFilePreviewInputUseCase()(listOf("https://team.cybozu.com/k/api/record/download.do/-/100%25%20a+b.txt?app=1"))
        assertEquals("100% a+b.txt", inputs.single().fileName)
    }
}
