/*
 * Holds the two photo URLs, which Moshi reads from the JSON keys "normal" and "size_96_r".
 */
package com.cybozu.mobile.slash.android.domainimpl.entity

import com.squareup.moshi.Json

data class SlashUserImplPhoto(
    @Json(name = "normal")
    val photoNormal: String,
    @Json(name = "size_96_r")
    val photoSize96r: String)
