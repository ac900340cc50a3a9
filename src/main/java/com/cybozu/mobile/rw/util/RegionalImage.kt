/*
 * Maps a region code to a kintone logo drawable, loaded through the application instance stored
 * once in the companion object.
 */
package com.cybozu.mobile.rw.util

import android.graphics.drawable.Drawable
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication

class RegionalImage {

    companion object {
        private val context = RWApplication.getInstance()

        fun kintoneLogo(regionCode: String): Drawable {
            // Only the exact code "US" picks the US logo; every other code gets the JP one.
            return when(regionCode) {
                "US" -> {
                    context.getDrawable(R.drawable.kintone_logo_us)
                }
                else -> {
                    context.getDrawable(R.drawable.kintone_logo_jp)
                }
            }!!
        }
    }
}
