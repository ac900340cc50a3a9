/*
 * Extends a directory item with a required user code and photo URL.
 */
package com.cybozu.mobile.rwdomain.entity

interface KintoneUser : KintoneDirectoryItem {
    val code: String
    val photoUrl: String
}
