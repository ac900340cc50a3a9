/*
 * A directory item that also carries a user code and a photo URL.
 */
package com.cybozu.mobile.slash.domain.entity

interface SlashUser : SlashDirectoryItem {
    val code: String
    val photoUrl: String
}
