/*
 * Debug preference screen that shows the push token as a summary and lets the user copy or
 * unregister it through the view model. Preferences are inflated and listeners attached in
 * onCreatePreferences, which runs before the view exists. The view model is then fetched in
 * onViewCreated, and the summary is written in onStart, so both listeners and onStart rely on
 * onViewCreated having run first.
 */
package com.cybozu.mobile.rw.view.debug

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.fabric.di.CheatConfigComponent
import com.cybozu.mobile.rw.util.ComponentHolder
import com.cybozu.mobile.rwdomain.model.general.CheatConfigViewModel

internal class CheatConfigFragment : PreferenceFragmentCompat() {

    /**
     * Set only in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CheatConfigViewModel
    /**
     * Scoped to this fragment by viewModels(), so the holder is kept across configuration changes.
     */
    private val holder: ComponentHolder<CheatConfigComponent> by viewModels()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_cheat_config, rootKey)

        findPreference<PreferenceScreen>("CHEAT_CONFIG.pushToken")
            ?.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    viewModel.copyPushToken()
                    Toast.makeText(requireContext(), "Push token copied \u270c\ufe0f", Toast.LENGTH_LONG).show()
                    // Returning true marks the click as handled.
                    return true
                }
            })

        findPreference<PreferenceScreen>("CHEAT_CONFIG.unregisterPushToken")
            ?.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    viewModel.unregisterPushToken()
                    Toast.makeText(requireContext(), "Unregister token \uD83D\uDE35\ufe0f", Toast.LENGTH_LONG).show()
                    return true
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        holder.initComponent {
            // Throws via !! if the application singleton is not yet set.
            CheatConfigComponent(RWApplication.singleton!!)
        }
        viewModel = holder.component!!.cheatConfigViewModel
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the summary is refreshed each time the screen becomes visible.
        setupViewModelBinding()
    }

    private fun setupViewModelBinding() {
        findPreference<PreferenceScreen>("CHEAT_CONFIG.pushToken")?.summary = viewModel.pushToken
    }
}
