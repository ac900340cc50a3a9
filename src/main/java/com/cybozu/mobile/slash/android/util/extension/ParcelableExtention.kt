package com.cybozu.mobile.slash.android.util.extension

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * The key "input" must match the one the receiver reads back.
 */
fun InputParcelable.bundle(): Bundle = bundleOf("input" to this)
