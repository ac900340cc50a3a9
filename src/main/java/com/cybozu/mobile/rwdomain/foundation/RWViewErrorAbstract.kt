/*
 * Marker type for view-layer errors, which RWError.view wraps as a Throwable.
 */
package com.cybozu.mobile.rwdomain.foundation

interface RWViewErrorAbstract
