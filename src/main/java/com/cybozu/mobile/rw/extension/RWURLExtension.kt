/*
 * Converts an RWURL to an Android Uri, using RWURLImpl's own conversion when available and
 * otherwise parsing its string form.
 */
package com.cybozu.mobile.rw.extension

import android.net.Uri
import com.cybozu.mobile.rw.domainimpl.compatibility.RWURLImpl
import com.cybozu.mobile.rwdomain.compatibility.RWURL

fun RWURL.toUri():Uri? {
    if(this is RWURLImpl) {
        return this.toUri()
    }
    return try{
        Uri.parse(toURLString())
    } catch (e:Throwable) {
        null
    }
}
