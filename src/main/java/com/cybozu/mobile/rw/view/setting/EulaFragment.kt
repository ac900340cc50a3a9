/*
 * Shows the license text kept as a raw resource in this screen's text view, binding to the layout
 * given to the Fragment constructor and filling the text each time the fragment starts.
 */
package com.cybozu.mobile.rw.view.setting

import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.databinding.FragmentEulaBinding
import com.cybozu.mobile.slash.android.util.extension.openRawAsString

class EulaFragment : Fragment(R.layout.fragment_eula) {

    private val binding: FragmentEulaBinding by viewBinding(CreateMethod.BIND)

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the text is read again whenever the user comes back to this
        // screen.
        setupText()
    }

    private fun setupText() {
        binding.eulaBody.text = resources.openRawAsString(R.raw.eula)
    }

}
