/*
 * Response body of UserService.get, wrapping the returned user entities in an array.
 */
package com.cybozu.mobile.rw.api.kintone.user

import com.cybozu.mobile.rw.domainimpl.entity.KintoneUserImpl

data class GetUserOutputForm(
    val entities: Array<KintoneUserImpl>
)
