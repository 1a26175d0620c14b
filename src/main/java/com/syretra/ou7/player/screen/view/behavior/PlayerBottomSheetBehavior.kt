/*
 * Animates the player between its mini and full forms from a BottomSheetBehavior callback that the
 * owner registers. onStateChanged records the settled state and snaps each view to its resting
 * visibility, alpha and corner radius, invoking cancelSliderAnimation on collapse or onExpanded on
 * expand. onSlide uses that last settled state to choose the fade formulas for the mini player,
 * header, back button and shadow, then passes the offset to onDependentViewChanged, which
 * interpolates the large image's position, size and corners. During a drag the small toggle image
 * is hidden in favour of the large one, and collapse swaps them back.
 */
package com.syretra.ou7.player.screen.view.behavior

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syretra.ou7.R
import com.daimajia.swipe.SwipeLayout

class PlayerBottomSheetBehavior(val context: Context, val back: ImageView, val bottom_sheet: ConstraintLayout, val toggle_player: SwipeLayout, val image: CardView, val imageToggle: CardView, val shadow: View, onExpanded: () -> Unit, cancelSliderAnimation: () -> Unit) {

    /**
     * Updated only to COLLAPSED or EXPANDED; dragging and settling states are ignored, so slides
     * always refer to the last resting state.
     */
    private var state = BottomSheetBehavior.STATE_COLLAPSED
    var startCorners = context.resources.getDimension(R.dimen.player_toggle_image_corner)
    var finalCorners = context.resources.getDimension(R.dimen.player_full_image_corner)
    private var startSize = context.resources.getDimension(R.dimen.player_image_min)
    private var finalSize = context.resources.getDimension(R.dimen.player_image_max)
    private var startYPosition = context.resources.getDimension(R.dimen.player_image_start_margin_top)
    private var startXPosition = context.resources.getDimension(R.dimen.player_image_start_margin_right)
    private var finalYPosition = context.resources.getDimension(R.dimen.player_image_final_margin_top)

    var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(
                bottomSheet: View,
                newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    state = BottomSheetBehavior.STATE_COLLAPSED
                    toggle_player.visibility = View.VISIBLE
                    imageToggle.visibility = View.VISIBLE
                    image.visibility = View.GONE
                    toggle_player.alpha = 1f
                    bottom_sheet.alpha = 0f
                    back.alpha = 0f
                    shadow.alpha = 0f
                    image.radius = startCorners
                    cancelSliderAnimation()
                }

                BottomSheetBehavior.STATE_EXPANDED -> {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    toggle_player.visibility = View.GONE
                    toggle_player.alpha = 0f
                    bottom_sheet.alpha = 1f
                    back.alpha = 1f
                    shadow.alpha = 1f
                    image.radius = finalCorners
                    onExpanded()
                }
            }
        }

        override fun onSlide(
                bottomSheet: View,
                slideOffset: Float) {
            // Any drag shows the large image in place of the small toggle one.
            imageToggle.visibility = View.GONE
            image.visibility = View.VISIBLE
            when (state) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    // When leaving the expanded state the toggle reaches an alpha of at most 0.1;
                    // for example, an offset of 0.05 gives 0.05.
                    if (slideOffset < .1)
                        toggle_player.alpha = .1f - slideOffset
                    else
                        toggle_player.alpha = 0f
                    // Back and shadow show only above offset 0.8; here 0.9 gives an alpha of 0.1.
                    if (slideOffset > .8) {
                        back.alpha = 1 - slideOffset
                        shadow.alpha = 1 - slideOffset
                    } else {
                        back.alpha = 0f
                        shadow.alpha = 0f
                    }
                    bottom_sheet.alpha = slideOffset
                    // A state of -1 makes onDependentViewChanged use its shrinking-direction
                    // formula.
                    onDependentViewChanged(image, slideOffset, -1)
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    bottom_sheet.alpha = slideOffset
                    onDependentViewChanged(image, slideOffset, 1)
                    // The toggle fades out over the first tenth of travel; for example, an offset
                    // of 0.05 gives an alpha of 0.5.
                    if (slideOffset > .1)
                        toggle_player.alpha = 0f
                    else
                        toggle_player.alpha = 1f - slideOffset * 10
                    if (slideOffset > .8) {
                        // Unlike the expanded branch, the alpha rises with the offset, so 0.9
                        // gives 0.9.
                        back.alpha = slideOffset
                        shadow.alpha = slideOffset
                    } else {
                        back.alpha = 0f
                        shadow.alpha = 0f
                    }
                }

            }
        }
    }

    fun onDependentViewChanged(
            image: CardView,
            slideOffset: Float,
            state: Int) {
        val params = image.layoutParams
        // x slides from startXPosition to the spot that centres finalSize within toggle_player's
        // width; a width of 1080, a finalSize of 600 and a start of 40 at offset 0.5 give
        // 40+(240-40)*0.5=140.
        val x = startXPosition + ((toggle_player.width - finalSize) / 2 - startXPosition) * slideOffset
        val y = startYPosition + (finalYPosition - startYPosition) * slideOffset
        // The two negatives cancel in the -1 branch, so both 1 and -1 grow the size linearly from
        // startSize to finalSize with the offset; any other state gives 0.
        var size = when (state) {
            1 -> startSize + (finalSize - startSize) * slideOffset * state
            -1 -> startSize - (finalSize - startSize) * slideOffset * state
            else -> 0f
        }
        // The corner radius is interpolated the same way between the toggle and full-image values.
        val cornerRadius = startCorners + (finalCorners - startCorners) * slideOffset
        image.radius = cornerRadius
        image.x = x
        image.y = y
        params?.width = size.toInt()
        params?.height = size.toInt()
        image.layoutParams = params
    }
}
