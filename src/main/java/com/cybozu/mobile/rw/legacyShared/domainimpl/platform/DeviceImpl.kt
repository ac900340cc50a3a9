/*
 * Answers device questions from the default locale, the OS release and the system clipboard. The
 * language and region codes fall back to fixed US values when the locale leaves them empty. The
 * language tag comes from the first entry of the adjusted default locale list. The pasteboard
 * value reads or replaces the primary clip as plain text.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import com.cybozu.mobile.slash.domain.platform.Device
import java.util.Locale
import java.util.UUID

class DeviceImpl(context: Context) : Device {
    /**
     * The non-null assertion throws at construction if the clipboard service is unavailable.
     */
    private val clipboardManager: ClipboardManager =
        ContextCompat.getSystemService(context, ClipboardManager::class.java)!!

    override val languageCode: String
        get() {
            val defaultLanguage = Locale.getDefault().language
            // An empty language, as with Locale.ROOT, gives the fallback.
            return if (defaultLanguage.isNullOrEmpty()) {
                "us"
            } else {
                defaultLanguage
            }
        }

    override val regionCode: String
        get() {
            val country = Locale.getDefault().country
            // For example, a locale built from language alone, such as "en", has an empty country
            // and gives "US".
            return if (country.isNullOrEmpty()) {
                "US"
            } else {
                country
            }
        }
    override val languageTag: String
        get() {
            val locales = LocaleListCompat.getAdjustedDefault()
            // Index 0 is the user's most preferred locale; get returns null for an empty list,
            // which leads to the en-US fallback.
            val locale = locales.get(0)
            return locale?.toLanguageTag() ?: "en-US"
        }
    override val systemString: String
        get() {
            return "Android ${Build.VERSION.RELEASE}"
        }

    override fun newUUID(): String {
        // A random (version 4) UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString()
    }

    override var pasteBoardValue: String?
        get() {
            val primaryClip = clipboardManager.primaryClip
            // Only the first item is read; a missing or empty clip, or an item without text, gives
            // null.
            return if (primaryClip == null || primaryClip.itemCount <= 0) {
                null
            } else primaryClip.getItemAt(0).text?.toString()
        }
        set(value) {
            // The same value serves as both the clip label and its text.
            val clip = ClipData.newPlainText(value, value)
            clipboardManager.setPrimaryClip(clip)
        }
}
