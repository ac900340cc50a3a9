/*
 * Declares no members and serves only as a common type for payloads.
 */
package com.cybozu.mobile.slash.domain.entity

interface PushPayload
