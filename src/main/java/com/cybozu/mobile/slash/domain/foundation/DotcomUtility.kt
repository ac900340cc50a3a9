/*
 * Compares host names after removing a ".s." segment. It can compare two plain strings or the
 * hosts of two CBMURL values, and both forms use the same normalization.
 */
package com.cybozu.mobile.slash.domain.foundation

import com.cybozu.mobile.slash.domain.compatibility.CBMURL

class DotcomUtility {

    // Drops the ".s." segment so that "x.s.y" and "x.y" compare equal
    fun normalizeDomain(domain: String): String = domain.replace(Regex("^(.+)\\.s\\.(.+)$"), "$1.$2")

    /**
     * The first regex group is greedy, so only the last ".s." is removed: "x.s.y.s.z" becomes
     * "x.s.y.z", and "a.s" is left unchanged.
     */
    fun equalDomain(domain1: String, domain2: String): Boolean {
        return normalizeDomain(domain1) == normalizeDomain(domain2)
    }

    fun equalDomain(url1: CBMURL, url2: CBMURL): Boolean {
        val domain1 = url1.host
        val domain2 = url2.host
        // If either host is missing, the URLs count as unequal, so two URLs without hosts never
        // match.
        return if (domain1 != null && domain2 != null) {
            equalDomain(domain1, domain2)
        } else {
            false
        }
    }
}
