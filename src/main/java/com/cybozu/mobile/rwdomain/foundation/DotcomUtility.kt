/*
 * Treats two hosts as one domain when they differ only by an ".s." label.
 */
package com.cybozu.mobile.rwdomain.foundation

import com.cybozu.mobile.rwdomain.compatibility.RWURL

internal class DotcomUtility {

    fun normalizeDomain(domain: String): String {
        // The greedy first group means only the last ".s." is removed: "a.s.b.com" becomes
        // "a.b.com", and "a.s.b.s.c" becomes "a.s.b.c".
        val dotcomRegex = Regex("^(.+)\\.s\\.(.+)$")
        return domain.replace(dotcomRegex, "\$1.\$2")
    }

    fun equalDomain(domain1: String, domain2: String): Boolean {
        return normalizeDomain(domain1) == normalizeDomain(domain2)
    }

    fun equalDomain(url1: RWURL, url2: RWURL) : Boolean{
        // Returns false when either host is null, even if both are.
        return if (url1.host != null && url2.host != null){
            equalDomain(url1.host!!, url2.host!!)
        } else{
            false
        }
    }
}
