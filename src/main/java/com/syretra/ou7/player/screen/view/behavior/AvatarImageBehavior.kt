/*
 * Moves and shrinks a CardView avatar as the Toolbar it depends on scrolls inside a
 * CoordinatorLayout. layoutDependsOn seeds start and end coordinates from the child and from
 * dimension resources, and onDependentViewChanged then fills in the values that need a laid-out
 * child and toolbar. It maps the toolbar's current y against its first recorded y to a factor that
 * drives the card's position and square size. The lazily computed geometry fields are set only
 * while still zero, so the first measured values stick for the life of the behavior.
 */
package com.syretra.ou7.player.screen.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.syretra.ou7.R

class AvatarImageBehavior(private val mContext: Context, attrs: AttributeSet?) : CoordinatorLayout.Behavior<CardView>() {
    private var finalYPosition = 0
    /**
     * The half values act as clamps below the switch point: x is never placed right of
     * finalXPositionHalf and y never above finalYPositionHalf.
     */
    private var finalYPositionHalf = 0
    private var finalXPosition = 0
    private var finalXPositionHalf = 0
    private var startXPosition = 0
    private var startYPosition = 0
    private var startHeight = 0
    private var startToolbarPosition = 0f
    private var avatarMaxSize = 0f
    private val finalLeftAvatarPadding: Float
    /**
     * The expansion factor below which the card starts to shrink and slide toward the toolbar
     * corner; it is capped at .85.
     */
    private var changeBehaviorPoint = 0f
    private var customFinalHeight = 0f
    private var customFinalYPosition = 0f
    private var customFinalXPosition = 0f
    private var customStartXPosition = 0f
    private var customStartToolbarPosition = 0f
    private var customStartHeight = 0f
    private fun init() {
        bindDimensions()
    }

    private fun bindDimensions() {
        avatarMaxSize = mContext.resources.getDimension(R.dimen.toolbar_image_max_size)
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: CardView, dependency: View): Boolean {
        // Called for each sibling during layout, so it also serves as an early hook to seed
        // positions; only a Toolbar is accepted as the dependency.
        initProperties(child)
        return dependency is Toolbar
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: CardView, dependency: View): Boolean {
        maybeInitProperties(child, dependency)
        val maxScrollDistance = startToolbarPosition.toInt()
        // This is 1 while the toolbar sits at its first-seen y and falls toward 0 as it scrolls
        // up; for example, a start y of 400 and a current y of 200 give 0.5.
        val expandedPercentageFactor = dependency.y / maxScrollDistance
        if (expandedPercentageFactor < changeBehaviorPoint) {
            val distanceYToSubtract = (startYPosition - finalYPosition) * (1f - expandedPercentageFactor) + child.height / 2
            // The x progress counts only from changeBehaviorPoint down to 0; with a point of .85
            // and a factor of .425, half the x distance is applied.
            val distanceXToSubtract = (startXPosition - finalXPosition) * ((changeBehaviorPoint - expandedPercentageFactor) / changeBehaviorPoint) + child.height / 2
            val finalXPositon = startXPosition - distanceXToSubtract
            val finalYPosition = startYPosition - distanceYToSubtract
            if (finalXPositon <= finalXPositionHalf) {
                child.x = finalXPositon
            } else {
                child.x = finalXPositionHalf.toFloat()
            }
            if (finalYPosition < finalYPositionHalf) {
                child.y = finalYPositionHalf.toFloat()
            } else {
                child.y = finalYPosition
            }
            val heightToSubtract = (startHeight - customFinalHeight) * ((changeBehaviorPoint - expandedPercentageFactor) / changeBehaviorPoint)
            val layoutParams = child.layoutParams as CoordinatorLayout.LayoutParams
            val finalHeight = startHeight - heightToSubtract
            // While the interpolated size stays at or above customFinalHeight, the card is resized
            // and pinned at the half positions; once it would drop below, the last size is kept.
            if (finalHeight >= customFinalHeight) {
                layoutParams.width = finalHeight.toInt()
                layoutParams.height = layoutParams.width
                child.x = finalXPositionHalf.toFloat()
                child.y = finalYPositionHalf.toFloat()
            }
            child.layoutParams = layoutParams
        } else {
            // Above the switch point the card keeps its full start size, stays centred on
            // startXPosition and moves only vertically.
            val distanceYToSubtract2 = (startYPosition - finalYPosition) * (1f - expandedPercentageFactor) + startHeight / 2
            child.x = (startXPosition - child.width / 2).toFloat()
            child.y = if (startYPosition - distanceYToSubtract2 > 0) {
                startYPosition - distanceYToSubtract2
            } else {
                173f
            }
            val layoutParams = child.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.width = startHeight
            layoutParams.height = startHeight
            child.layoutParams = layoutParams
        }
        return true
    }

    private fun initProperties(child: CardView) {
        // Before its first measurement the card is given the maximum avatar size, so later passes
        // report a non-zero height.
        if (child.height == 0) {
            val layoutParams = child.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.width = mContext.resources.getDimensionPixelOffset(R.dimen.toolbar_image_max_size)
            layoutParams.height = mContext.resources.getDimensionPixelOffset(R.dimen.toolbar_image_max_size)
            child.layoutParams = layoutParams
        }
        // startYPosition takes the child's height, and startXPosition takes its horizontal centre.
        if (startYPosition == 0) startYPosition = child.height
        if (startXPosition == 0) startXPosition = (child.x + child.width / 2).toInt()
        if (finalYPosition == 0) finalYPosition = mContext.resources.getDimensionPixelOffset(R.dimen.toolbar_size) / 3
        if (finalYPositionHalf == 0) finalYPositionHalf = finalYPosition / 2
        if (finalXPosition == 0) finalXPosition = mContext.resources.getDimensionPixelOffset(R.dimen.toolbar_image_margin)
        if (finalXPositionHalf == 0) finalXPositionHalf = finalXPosition / 2
    }

    private fun maybeInitProperties(child: CardView, dependency: View) {
        if (startHeight == 0) startHeight = child.height
        if (startToolbarPosition == 0f) startToolbarPosition = dependency.y
        if (changeBehaviorPoint == 0f) {
            // This is the share of the vertical travel that the card height spans; a height of
            // 200, a customFinalHeight of 0, startY 200 and finalY 40 give 1.25, which is capped
            // to .85.
            changeBehaviorPoint = (child.height - customFinalHeight) / (startYPosition - finalYPosition)
            if (changeBehaviorPoint > .85f) changeBehaviorPoint = .85f
        }
    }

    init {
        if (attrs != null) {
            // Custom dimensions are read by index; without attrs they stay at 0.
            val array = mContext.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior)
            customFinalHeight = array.getDimension(0, 0f)
            customFinalYPosition = array.getDimension(2, 0f)
            customFinalXPosition = array.getDimension(1, 0f)
            customStartXPosition = array.getDimension(5, 0f)
            customStartToolbarPosition = array.getDimension(4, 0f)
            customStartHeight = array.getDimension(3, 0f)
            array.recycle()
        }
        // Loads avatarMaxSize from resources.
        init()
        finalLeftAvatarPadding = mContext.resources.getDimension(R.dimen.spacing_normal)
    }
}
