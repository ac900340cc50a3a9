/*
 * Marker interface for domain error kinds that CBMError.domain wraps in a Throwable.
 */
package com.cybozu.mobile.slash.domain.foundation

interface CBMDomainError
