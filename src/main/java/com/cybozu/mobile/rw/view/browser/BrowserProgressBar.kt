package com.cybozu.mobile.rw.view.browser

import android.animation.ValueAnimator
import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar

class BrowserProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ContentLoadingProgressBar(context, attrs) {

    private val incrementProgressAnimator = ValueAnimator.ofInt().apply {
        interpolator = AccelerateDecelerateInterpolator()
        duration = 300L
        // Calls super.setProgress so the animated steps bypass any override and go straight to the
        // bar.
        addUpdateListener { super.setProgress(it.animatedValue as Int) }
    }

    /**
     * saveInstanceState時にprogressをリセットしておく
     */
    override fun onSaveInstanceState(): Parcelable? {
        // Resets both progress values so a restored view starts empty instead of showing a stale
        // load.
        progress = 0
        secondaryProgress = 0
        return super.onSaveInstanceState()
    }

    fun fadeoutAndResetProgress() {
        ViewCompat.animate(this).also {
            it.alpha(0f)
            it.duration = 675
            it.interpolator = AccelerateDecelerateInterpolator()
            // Restores full opacity and zero progress only after the fade ends, so the bar is
            // ready for the next page. The end action is set before start so that it belongs to
            // this fade.
            it.withEndAction {
                alpha = 1f
                progress = 0
            }
            it.start()
        }
    }

    fun incrementProgressAnimate(progress: Int) {
        // Only moves forward: ignores requests at or below the current value, or once the bar is
        // full.
        if (this.progress < max && this.progress < progress) {
            incrementProgressAnimator.setIntValues(this.progress, progress)
            incrementProgressAnimator.start()
        }
    }
}
