/*
 * Shows a debug preference screen with a fixed label, the push token, and click actions that copy
 * or unregister that token through the view model. Preferences are inflated in
 * onCreatePreferences, before the view model is fetched in onViewCreated, so the click listeners
 * read viewModel only when clicked. The token summary is set in each onStart, which always follows
 * onViewCreated.
 */
package com.cybozu.mobile.rw.ui.debug

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.util.ComponentHolder

class CheatConfigFragment : PreferenceFragmentCompat() {
  /**
   * Obtained through viewModels, so the holder and its component outlive configuration changes of
   * this fragment.
   */
  private val holder by viewModels<ComponentHolder<CheatConfigComponent>>()
  private lateinit var viewModel: CheatConfigViewModel

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.preferences_cheat_config, rootKey)

    (findPreference<Preference>("CHEAT_CONFIG.gitCommitHash") as? PreferenceScreen)?.apply {
      summary = "178eac2"
    }

    (findPreference<Preference>("CHEAT_CONFIG.unregisterPushToken") as? PreferenceScreen)?.apply {
      onPreferenceClickListener = Preference.OnPreferenceClickListener {
        viewModel.unregisterPushToken()
        Toast.makeText(requireContext(), "Unregister token \ud83d\ude35\ufe0f", Toast.LENGTH_LONG).show()
        // Returning true marks the click as handled.
        true
      }
    }

    (findPreference<Preference>("CHEAT_CONFIG.pushToken") as? PreferenceScreen)?.apply {
      onPreferenceClickListener = Preference.OnPreferenceClickListener {
        viewModel.copyPushToken()
        Toast.makeText(requireContext(), "Push token copied \u270c\ufe0f", Toast.LENGTH_LONG).show()
        true
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    holder.initComponent {
      CheatConfigComponent(SingletonComponentProvider.getInstance())
    }
    // The !! throws if the holder still has no component after initComponent.
    holder.component!!.also {
      viewModel = it.cheatConfigViewModel
    }
  }

  override fun onStart() {
    super.onStart()
    setupViewModelBinding()
  }

  private fun setupViewModelBinding() {
    (findPreference<Preference>("CHEAT_CONFIG.pushToken") as? PreferenceScreen)?.apply {
      summary = viewModel.pushToken
    }
  }
}
