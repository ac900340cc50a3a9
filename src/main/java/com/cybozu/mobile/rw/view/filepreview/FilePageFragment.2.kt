package com.cybozu.mobile.rw.view.filepreview

import androidx.viewpager2.widget.ViewPager2

/**
 * Registers a [ViewPager2.OnPageChangeCallback] that ignores the page selection sent when the
 * ViewPager is initialized and executes [callback] only once, on the first page selection after it.
 */
internal inline fun ViewPager2.registerFirstSwipeCallBack(crossinline callback: () -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

        // Set by the first onPageSelected, which ViewPager2 sends for the initial page when the
        // callback is attached, so that call never counts as a swipe.
        private var isLoaded = false
        private var isSentLog = false

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            if (!isLoaded) {
                isLoaded = true
                return
            }

            // The callback stays registered, so this guard keeps later swipes from invoking
            // callback again.
            if (isSentLog) return

            /*
             * notice user swiping for the first time
             */
            callback.invoke()
            isSentLog = true
        }
    })
}
