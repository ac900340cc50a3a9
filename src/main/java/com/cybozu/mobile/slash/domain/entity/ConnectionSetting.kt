/*
 * Joins the network-level and user-level credentials into one connection setting type.
 */
package com.cybozu.mobile.slash.domain.entity

interface ConnectionSetting : NetworkCredential, UserCredential
