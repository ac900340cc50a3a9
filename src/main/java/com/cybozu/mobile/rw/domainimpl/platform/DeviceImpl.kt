/*
 * Answers device queries from the Android platform: locale codes, OS version text, whether a URL
 * can be opened, random UUIDs and clipboard text. It holds the application instance and the
 * clipboard service, both looked up once at construction, and hands URL opening to the
 * application.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat

import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.slash.android.util.extension.toUri
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.platform.Device

import io.reactivex.rxjava3.core.Observable

import java.util.Locale
import java.util.UUID

/**
 * デバイスの情報
 */
class DeviceImpl : Device {
    /**
     * Both non-null assertions throw at construction if the application or clipboard service is
     * unavailable.
     */
    private val rwApplication: RWApplication = RWApplication.application!!
    private val clipboardManager: ClipboardManager =
        ContextCompat.getSystemService(rwApplication, ClipboardManager::class.java)!!

    override val reachability: Observable<Boolean>
        get() = TODO("not implemented")

    override val pixelDensity: Double
        get() = TODO("not implemented")

    override val languageCode: String
        get() {
            val locale: Locale = Locale.getDefault()
            return locale.language ?: "en"
        }

    override val regionCode: String
        get() {
            val locale: Locale = Locale.getDefault()
            return locale.country ?: "US"
        }

    override val languageTag: String
        get() {
            // Takes the first entry of the adjusted default locale list as a BCP 47 tag.
            return LocaleListCompat.getAdjustedDefault().get(0).toLanguageTag() ?: "en-US"
        }

    override val systemString: String
        get() {
            return "Android " + Build.VERSION.RELEASE
        }

    override fun open(url: CBMURL) {
        rwApplication.open(url)
    }

    override fun canOpen(url: CBMURL): Boolean {
        // MATCH_DEFAULT_ONLY counts only activities accepting the default category, the ones an
        // implicit ACTION_VIEW start can reach.
        return Intent(Intent.ACTION_VIEW, url.toUri()).let { intent ->
            rwApplication.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
        }
    }

    override fun getPixel(fromDP: Double): Int {
        TODO("not implemented")
    }

    override fun newUUID(): String {
        return UUID.randomUUID().toString()
    }

    override fun getPasteBoardValue(): String? {
        // Returns null when there is no primary clip, the clip is empty, or its first item has no
        // text; later items are ignored.
        return clipboardManager.primaryClip?.let {
            if (it.itemCount > 0) {
                // 項目がテキストを持たない場合は null
                it.getItemAt(0).text?.toString()
            } else {
                null
            }
        }
    }

    override fun setPasteBoardValue(value: String?) {
        // The value serves as both the clip label and its text.
        val clip = ClipData.newPlainText(value, value)
        clipboardManager.setPrimaryClip(clip)
    }
}
