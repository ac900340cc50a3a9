/*
 * Placeholder resource for Observable.using, which must receive some object. All instances are
 * equal, compare as 0 and hash to 0, so any instance is interchangeable with default.
 */
package com.cybozu.mobile.rw.domainimpl.compatibility

// RxSwiftとかではObservable.using() のresourceUsage Closureで、単にVoid型を参照するだけですが、RxJava2の場合、Observable.using()のParameter `resource` に当たる部分は、implicit Castが行われる様子がないため、なんとしても何かの値を返す必要がありました。
class UnitForRxActivityIndicator: Comparable<UnitForRxActivityIndicator> {
    companion object {
        val default: UnitForRxActivityIndicator = UnitForRxActivityIndicator()
    }
    override fun equals(other: Any?): Boolean {
        // everything in the same value type
        return (other is UnitForRxActivityIndicator)
    }
    override fun compareTo(other: UnitForRxActivityIndicator): Int {
        return 0
    }

    override fun hashCode(): Int {
        return 0
    }
}
