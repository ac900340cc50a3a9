package com.cybozu.mobile.rw.extension

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged

/**
 * Reports pan, zoom and rotation of each pointer event of a gesture, with the event's time.
 * The changes are consumed only when [onGesture] returns true, so a gesture that it declines
 * still reaches the parent (for example a pager's swipe).
 */
suspend fun PointerInputScope.detectTransformGestures(
    onStartGesture: () -> Unit,
    onGesture: (centroid: Offset, pan: Offset, zoom: Float, rotation: Float, timeMillis: Long) -> Boolean,
    onEndGesture: () -> Unit,
) {
    awaitEachGesture {
        // requireUnconsumed = false lets a gesture start even when a child already consumed the
        // down.
        awaitFirstDown(requireUnconsumed = false)
        onStartGesture()
        var canceled: Boolean
        do {
            val event = awaitPointerEvent()
            // A change consumed elsewhere ends this gesture at once; onEndGesture still runs.
            canceled = event.changes.any { it.isConsumed }
            if (!canceled) {
                val zoom = event.calculateZoom()
                val rotation = event.calculateRotation()
                val pan = event.calculatePan()
                // Events with no movement are not reported, so onGesture sees only real changes.
                if (zoom != 1f || rotation != 0f || pan != Offset.Zero) {
                    // useCurrent = false takes the centroid from the previous positions, where
                    // this step began.
                    val centroid = event.calculateCentroid(useCurrent = false)
                    val timeMillis = event.changes.first().uptimeMillis
                    if (onGesture(centroid, pan, zoom, rotation, timeMillis)) {
                        // Only moved pointers are consumed, so a pointer that stayed put is left
                        // for others.
                        event.changes.forEach { if (it.positionChanged()) it.consume() }
                    }
                }
            }
        } while (!canceled && event.changes.any { it.pressed })
        // Runs once all pointers are up or the gesture was cancelled.
        onEndGesture()
    }
}
