package com.cybozu.mobile.slash.android.util.extension

import android.os.Parcelable

/**
 * フラグメントに値を渡すためのParcelable
 *
 * InputParcelableが実装されたクラスは、[bundle] で "input" キーのBundleにラップされる。
 */
interface InputParcelable : Parcelable
