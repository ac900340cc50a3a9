package com.cybozu.mobile.rw.view.debug

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl

internal class DebugFragment : PreferenceFragmentCompat() {
    /**
     * Read when the fragment is constructed, so RWApplication.application must already be set or
     * construction throws.
     */
    val application: RWApplication = RWApplication.application!!

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_debug, rootKey)

        findPreference<PreferenceScreen>("DEBUG.toCheatConfig")
            ?.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // A null result from create becomes a NullPointerException inside the click
                    // handler.
                    val url = CBMURLImpl.create("rw://localhost/rw/config")!!
                    application.open(url)
                    return true
                }
            })

        findPreference<PreferenceScreen>("DEBUG.toWebBrowser")
            ?.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val url = CBMURLImpl.create("rw://localhost/rw/browser")!!
                    application.open(url)
                    return true
                }
            })
    }
}
