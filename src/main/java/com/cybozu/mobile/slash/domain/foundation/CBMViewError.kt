/*
 * Marker interface for view error kinds that CBMError.view wraps in a Throwable.
 */
package com.cybozu.mobile.slash.domain.foundation

interface CBMViewError
