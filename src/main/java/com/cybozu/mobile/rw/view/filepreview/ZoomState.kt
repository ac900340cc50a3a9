/*
 * Keeps the zoom, pan and fling state of a previewed image in Compose Animatables for scale and
 * x/y offset. Callers report sizes through setImageSize and setLayoutSize. For each gesture they
 * call startGesture, then canConsumeGesture and applyGesture per event, then endGesture.
 * applyDoubleTap switches between minScale and doubleTapMaxScale. Offset bounds come from the
 * fitted image size times the scale, so panning stops at the image edges, and a VelocityTracker
 * fed during the gesture drives a decay fling afterwards.
 */
package com.cybozu.mobile.rw.view.filepreview

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ZoomState(
    private val minScale: Float,
    private val doubleTapMaxScale: Float
) {

    var actionType: ActionType? = null

    /**
     * Caches the consume decision for the current gesture. It is null from startGesture until the
     * first canConsumeGesture call.
     */
    private var shouldConsumeEvent: Boolean? = null

    private var imageSize: Size = Size.Zero

    private var layoutSize: Size = Size.Zero

    private var fitImageSize: Size = Size.Zero

    private val velocityTracker = VelocityTracker()

    /**
     * Set to false by any event with zoom in applyGesture, so a pinch does not end in a fling.
     * endGesture resets it to true.
     */
    private var shouldFling = true

    private val velocityDecay: DecayAnimationSpec<Float> = exponentialDecay()


    /* scale related */

    private val _scale = Animatable(minScale)

    var scale: Float
        get() = _scale.value
        set(maxScale) = _scale.updateBounds(minScale / 2, maxScale)

    private val _offsetX = Animatable(0f)

    val offsetX: Float
        get() = _offsetX.value

    private val _offsetY = Animatable(0f)

    val offsetY: Float
        get() = _offsetY.value

    suspend fun applyGesture(pan: Offset, zoom: Float, position: Offset, timeMillis: Long) {
        coroutineScope {
            launch { _scale.snapTo(_scale.value * zoom) }
            // If the fitted width is 1000, the scale is 2 and the layout width is 1000, then
            // maxOffsetX is (2000 - 1000) / 2 = 500, and x stays in [-500, 500].
            val maxOffsetX = max(0f, fitImageSize.width * _scale.value - layoutSize.width) / 2
            _offsetX.updateBounds(-maxOffsetX, maxOffsetX)
            launch { _offsetX.snapTo(_offsetX.value + pan.x) }
            val maxOffsetY = max(0f, fitImageSize.height * _scale.value - layoutSize.height) / 2
            _offsetY.updateBounds(-maxOffsetY, maxOffsetY)
            launch { _offsetY.snapTo(_offsetY.value + pan.y) }
            velocityTracker.addPosition(timeMillis, position)

            if (zoom != 1f) {
                shouldFling = false
            }
        }
    }

    fun setImageSize(size: Size) {
        imageSize = size
        updateFitImageSize()
    }

    fun setLayoutSize(size: Size) {
        layoutSize = size
        updateFitImageSize()
    }

    private fun updateFitImageSize() {
        fitImageSize = if (imageSize == Size.Zero || layoutSize == Size.Zero) {
            Size.Zero
        } else {
            // The image fits by width when it is relatively wider than the layout, otherwise by
            // height. For a 2000x1000 image in a 1000x1000 layout, 2 > 1, so the fitted size is
            // 1000x500.
            if (imageSize.width / imageSize.height > layoutSize.width / layoutSize.height) {
                imageSize * (layoutSize.width / imageSize.width)
            } else {
                imageSize * (layoutSize.height / imageSize.height)
            }
        }
    }

    fun startGesture() {
        shouldConsumeEvent = null
    }

    fun canConsumeGesture(pan: Offset, zoom: Float): Boolean =
        shouldConsumeEvent ?: (
            if (zoom != 1f) true
            else {
                if (scale != 1f) {
                    // A mostly horizontal pan is consumed only while the x offset is not yet at
                    // the bound it moves toward, so at an edge the event is left to others. If
                    // both components are zero, 0/0 is NaN, the comparison is false, and the event
                    // is consumed.
                    if (abs(pan.x) / abs(pan.y) > 3) {
                        if (pan.x < 0) _offsetX.value != _offsetX.lowerBound
                        else _offsetX.value != _offsetX.upperBound
                    } else true
                } else false
            }
        ).also { shouldConsumeEvent = it }

    /**
     * After a double tap, the gesture is consumed unless the scale is exactly 1 or the x offset
     * sits at either bound.
     */
    fun canConsumeGestureAfterDoubleTap(): Boolean = when {
        scale == 1f -> false
        _offsetX.value == _offsetX.lowerBound -> false
        _offsetX.value == _offsetX.upperBound -> false
        else -> true
    }

    suspend fun endGesture() {
        coroutineScope {
            if (shouldFling) {
                val velocity = velocityTracker.calculateVelocity()
                launch { _offsetX.animateDecay(velocity.x, velocityDecay) }
                launch { _offsetY.animateDecay(velocity.y, velocityDecay) }
            }
            shouldFling = true

            // The lower scale bound of minScale / 2 lets a pinch go below minScale, and on release
            // this animates back.
            if (_scale.value < minScale) launch { _scale.animateTo(minScale) }
        }
    }

    suspend fun applyDoubleTap() = coroutineScope {
        // When zooming in, the offset bounds are set for the target scale before the animation
        // runs. When zooming out, the bounds collapse to zero and the offsets snap back to the
        // centre.
        if (_scale.value == minScale) {
            launch { _scale.animateTo(doubleTapMaxScale) }

            val maxOffsetX = max(0f, fitImageSize.width * doubleTapMaxScale - layoutSize.width) / 2
            _offsetX.updateBounds(-maxOffsetX, maxOffsetX)
            val maxOffsetY = max(0f, fitImageSize.height * doubleTapMaxScale - layoutSize.height) / 2
            _offsetY.updateBounds(-maxOffsetY, maxOffsetY)
        } else {
            launch { _scale.animateTo(minScale) }

            _offsetX.updateBounds(0f, 0f)
            launch { _offsetX.snapTo(0f) }
            _offsetY.updateBounds(0f, 0f)
            launch { _offsetY.snapTo(0f) }
        }
    }
}
