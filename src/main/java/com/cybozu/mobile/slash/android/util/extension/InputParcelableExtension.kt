@file:JvmName("InputParcelableKt")

package com.cybozu.mobile.slash.android.util.extension

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * Fragments read this value back under the "input" key.
 */
fun InputParcelable.bundle(): Bundle = bundleOf("input" to this)
