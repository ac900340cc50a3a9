/*
 * Request body that UserService.get posts, holding an optional array of codes.
 */
package com.cybozu.mobile.rw.api.kintone.user

data class GetUserInputForm(
    val codes: Array<String>?
)
