/*
 * Runs one SAML sign-in in Chrome and hands a token URL or an error to a completion callback. show
 * first checks that exactly one Chrome activity handles browsable http intents. It then asks the
 * transmitter to open the URL and records the first one-time token URL it gets. It waits for the
 * first tab-close event, delayed one second on the main thread, before calling completion.
 * OpenSamlAuthentication builds a Custom Tabs intent pinned to Chrome for a given URL and returns
 * no result.
 */
package com.cybozu.mobile.slash.android.view.foundation

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent
import com.cybozu.mobile.slash.domain.compatibility.discard
import com.cybozu.mobile.slash.domain.foundation.CBMError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit

class SamlAuthentication(
    private val samlTransmitter: SamlAuthEventTransmitter,
    private val packageManager: PackageManager
) {
    fun show(url: String, completion: (String?, Throwable?) -> Unit) {
        // An http URI with an empty host matches any web-link handler, so the query lists the
        // installed browsers.
        val samlBaseIntent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))
        val resolvedActivities =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.queryIntentActivities(
                    samlBaseIntent,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong())
                )
            } else {
                packageManager.queryIntentActivities(
                    samlBaseIntent,
                    PackageManager.MATCH_ALL
                )
            }

        // Exactly one Chrome activity must handle web links
        val isExistOneChrome = resolvedActivities.count {
            it.activityInfo.packageName == CHROME_PACKAGE_NAME
        } == 1
        // Zero Chrome matches and duplicate Chrome matches both end here with ChromeNotFound, and
        // no sign-in request is sent.
        if (!isExistOneChrome) {
            completion(
                null,
                CBMError.view(SlashViewError.ChromeNotFound)
            )
            return
        }
        val samlAuthUrl = Uri.parse(url)
        samlTransmitter.requestSamlAuth(samlAuthUrl)

        // Stays null unless a token URL arrives; the close handler reads it to choose between
        // success and cancel.
        var resultUrl: String? = null
        val samlAuthUrlDisposable =
            samlTransmitter.oneTimeTokenUriEvent.take(1).subscribeBy(onNext = {
                resultUrl = it.toString()
            })
        samlAuthUrlDisposable.discard()
        // The result is reported once the custom tab has been closed
        val closeChromeCustomTabEvent =
            samlTransmitter.closeChromeCustomTabEvent.take(1).delay(
                CLOSE_CHROME_DELAY_INTERVAL_SECONDS,
                TimeUnit.SECONDS,
                AndroidSchedulers.mainThread()
            )
        val closeChromeCustomTabDisposable =
            closeChromeCustomTabEvent.subscribeBy(onNext = {
                if (resultUrl == null) {
                    completion(
                        null,
                        CBMError.view(SlashViewError.SamlAuthenticationCancel)
                    )
                } else {
                    completion(resultUrl, null)
                }
            })
        closeChromeCustomTabDisposable.discard()
    }

    companion object {
        private const val CLOSE_CHROME_DELAY_INTERVAL_SECONDS = 1L
        private const val CHROME_PACKAGE_NAME = "com.android.chrome"
    }

    class OpenSamlAuthentication : ActivityResultContract<Uri, Unit>() {
        override fun createIntent(context: Context, input: Uri): Intent {
            val customTabsIntent = CustomTabsIntent.Builder().build()
            // Pinning the package opens the tab in Chrome, the same browser that show checks for.
            customTabsIntent.intent.setPackage(CHROME_PACKAGE_NAME)
            customTabsIntent.intent.data = input
            return customTabsIntent.intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?) {
        }
    }
}

typealias SamlAuthenticationCompletion = (String?, Throwable?) -> Unit
