/*
 * Marks fragment input values and wraps them in a Bundle under one fixed key.
 */
package com.cybozu.mobile.slash.android.util.extension

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf

/**
 * フラグメントに値を渡すためのParcelable
 *
 * InputParcelableが実装されたクラスは、[bundle] で "input" キーのBundleにラップされる。
 */
interface InputParcelable : Parcelable

/**
 * Readers need the same "input" key.
 */
fun InputParcelable.bundle(): Bundle = bundleOf("input" to this)
