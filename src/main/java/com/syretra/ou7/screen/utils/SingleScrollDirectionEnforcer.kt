/*
 * Acts as both a touch listener and a scroll listener on one RecyclerView, and must be added as
 * both to have any effect. The touch side records where a gesture starts and how far its tracked
 * pointer has moved. When the list goes from idle to dragging, the scroll side compares that
 * movement with the list's axis and stops the scroll if the movement runs mostly across it.
 */
package com.syretra.ou7.screen.utils

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Stops a drag that starts mostly across the list's own scroll direction, so a nested list and its
 * parent never scroll at the same time.
 */
class SingleScrollDirectionEnforcer : RecyclerView.OnScrollListener(), RecyclerView.OnItemTouchListener {

    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    /**
     * The tracked pointer is the one that went down last, and it is -1 before any touch.
     */
    private var pointerId = -1
    private var startX = 0f
    private var startY = 0f
    /**
     * dx and dy hold the movement since the start. They are frozen once dragging begins, so they
     * describe the gesture that started the drag.
     */
    private var dx = 0f
    private var dy = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                pointerId = e.getPointerId(e.actionIndex)
                startX = e.getX(e.actionIndex)
                startY = e.getY(e.actionIndex)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(pointerId)
                // The index is negative once the tracked pointer has lifted, and its movement is
                // then no longer measured.
                if (index >= 0 && scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    dx = e.getX(index) - startX
                    dy = e.getY(index) - startY
                }
            }
        }
        // Never intercepts, so every event still reaches the list.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val oldState = scrollState
        scrollState = newState
        if (oldState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            val layoutManager = recyclerView.layoutManager ?: return
            val horizontal = layoutManager.canScrollHorizontally()
            val vertical = layoutManager.canScrollVertically()
            // This applies only to single-axis lists. Example: a horizontal list with dx 10 and dy
            // 30 is moving mostly vertically, so the drag is stopped.
            if (horizontal != vertical && ((horizontal && abs(dy) > abs(dx)) || (vertical && abs(dx) > abs(dy)))) {
                recyclerView.stopScroll()
            }
        }
    }
}
