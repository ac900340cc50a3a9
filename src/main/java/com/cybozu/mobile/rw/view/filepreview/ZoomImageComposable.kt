/*
 * Shows a downloaded image file with pinch, pan and double-tap zoom. A ZoomState is remembered
 * once and shared by the layout-size callback, both pointer handlers, the draw layer and the Glide
 * load listener. Gesture and tap handlers update it inside coroutines, and graphicsLayer reads its
 * scale and offsets to draw. Each gesture step also reports through allowInterceptSwipe whether
 * the image will take the movement or leave the swipe to its container.
 */
package com.cybozu.mobile.rw.view.filepreview

import android.graphics.drawable.Drawable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.toSize
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cybozu.mobile.rw.extension.detectTransformGestures
import com.cybozu.mobile.rwdomain.model.filepreview.FilePreviewViewModel
import com.cybozu.mobile.rwdomain.platform.RWFile
import kotlinx.coroutines.launch

/**
 * Gesture zoom is capped at 4 and double tap at 2, and both share the lower bound of 1.
 */
private const val MIN_SCALE = 1F
private const val DOUBLE_TAP_MAX_SCALE = 2F
private const val GESTURE_MAX_SCALE = 4F

@Composable
private fun rememberZoomState(
    minScale: Float = MIN_SCALE,
    maxScale: Float = DOUBLE_TAP_MAX_SCALE,
): ZoomState {
    // Because remember has no keys, later changes to minScale or maxScale are ignored after the
    // first composition.
    return remember { ZoomState(minScale, maxScale) }
}

@Composable
fun ZoomImageComposable(
    allowInterceptSwipe: suspend (Boolean) -> Unit,
    downloadState: FilePreviewViewModel.DownloadState,
) {
    val state: ZoomState = rememberZoomState()
    val coroutineScope = rememberCoroutineScope()

    // The state is remembered before this return, so zoom state persists while downloading and
    // nothing is drawn until the download completes.
    if (downloadState !is FilePreviewViewModel.DownloadState.Complete) return

    // Only image previews are rendered; other preview types show nothing.
    if (downloadState.rwFile.previewType == RWFile.PreviewType.Image) {
        GlideImage(
            model = downloadState.rwFile.filePath,
            contentDescription = null,
            modifier = Modifier
                .onSizeChanged { state.setLayoutSize(it.toSize()) }
                .fillMaxSize()
                .clipToBounds()
                .pointerInput(Unit) {
                    // The lambda's result, canConsume, goes back to detectTransformGestures as
                    // whether this image handles the movement.
                    detectTransformGestures(
                        onStartGesture = { state.startGesture() },
                        onGesture = { centroid, pan, zoom, _, timeMillis ->
                            val canConsume = state.canConsumeGesture(pan, zoom)
                            // スワイプの可否を反映してからジェスチャーを適用する
                            coroutineScope.launch {
                                // The inverse is passed because swipe interception is allowed
                                // exactly when the image cannot use the gesture itself.
                                allowInterceptSwipe(!canConsume)
                                if (canConsume) {
                                    state.actionType = ActionType.GESTURE
                                    state.scale = GESTURE_MAX_SCALE
                                    state.applyGesture(pan, zoom, centroid, timeMillis)
                                }
                            }

                            canConsume
                        },
                        onEndGesture = { coroutineScope.launch { state.endGesture() } },
                    )
                }
                .pointerInput(Unit) {
                    detectTapGestures(
                        onDoubleTap = {
                            coroutineScope.launch {
                                state.actionType = ActionType.DOUBLE_TAP
                                state.scale = DOUBLE_TAP_MAX_SCALE
                                state.applyDoubleTap()
                                // Swipe permission is taken from the state after the double tap
                                // has been applied, so it matches the new zoom level.
                                allowInterceptSwipe(!state.canConsumeGestureAfterDoubleTap())
                            }
                        }
                    )
                }
                .graphicsLayer {
                    // Scale and offsets are applied at draw time, so the layout size from
                    // onSizeChanged stays the unzoomed size.
                    scaleX = state.scale
                    scaleY = state.scale
                    translationX = state.offsetX
                    translationY = state.offsetY
                },
            requestBuilderTransform = {
                it.addListener(
                    object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Intrinsic sizes can be -1 for drawables without a fixed size.
                            resource?.let {
                                state.setImageSize(Size(
                                    it.intrinsicWidth.toFloat(),
                                    it.intrinsicHeight.toFloat(),
                                ))
                            }
                            // Returning false leaves Glide to put the resource on its target as
                            // usual.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Returning false keeps Glide's normal failure handling.
                            return false
                        }
                    },
                )
            },
        )
    }
}
