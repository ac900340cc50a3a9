/*
 * Request body for the user lookup; the codes array may be null.
 */
package com.cybozu.mobile.slash.android.api.slash.user

data class GetUserInputForm(
  val codes: Array<String>?,
)
