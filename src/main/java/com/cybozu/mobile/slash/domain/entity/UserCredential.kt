/*
 * Combines the user login fields and the two-factor trusted cookie in one type.
 */
package com.cybozu.mobile.slash.domain.entity

interface UserCredential : LoginCredential, TfaCredential
