/*
 * A stateless singleton value: every instance equals every other, hashes to 0 and compares as
 * equal, and the private constructor leaves the companion's default as the only instance.
 */
package com.cybozu.mobile.slash.android.domainimpl.compatibility

class UnitForRxActivityIndicator private constructor() : Comparable<UnitForRxActivityIndicator> {

  companion object {

    val default: UnitForRxActivityIndicator = UnitForRxActivityIndicator()
  }

  override fun equals(other: Any?): Boolean {
    return other is UnitForRxActivityIndicator
  }

  override fun compareTo(other: UnitForRxActivityIndicator): Int {
    return 0
  }

  override fun hashCode(): Int {
    return 0
  }
}
