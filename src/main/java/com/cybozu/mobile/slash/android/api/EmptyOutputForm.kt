package com.cybozu.mobile.slash.android.api

/**
 * The result of an API call that returns nothing of use.
 */
class EmptyOutputForm
