/*
 * ORIGINAL keeps the URL's scheme, CURRENT_TAB sets rw, NEW_TAB sets rw-new.
 */
package com.cybozu.mobile.rwdomain.foundation

enum class NavigatorTarget {
  ORIGINAL,
  CURRENT_TAB,
  NEW_TAB
}
