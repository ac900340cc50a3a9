/*
 * Response body of the user lookup, holding the returned users.
 */
package com.cybozu.mobile.slash.android.api.slash.user

import com.cybozu.mobile.slash.android.domainimpl.entity.SlashUserImpl

data class GetUserOutputForm(
  val entities: List<SlashUserImpl>,
)
