/*
 * Nullable username and password pair used for logging in.
 */
package com.cybozu.mobile.slash.domain.entity

interface LoginCredential
{
    val username: String?
    val password: String?
}
