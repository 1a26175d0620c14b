package com.syretra.ou7.screen.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Sizes every item of a horizontal week list to a seventh of [width], so one week fills the row.
 */
class NewWidthItemDecoration(private val context: Context, private val width: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        view.layoutParams.width = (width - parent.paddingLeft - parent.paddingRight) / DAYS_IN_WEEK
        outRect.set(0, 0, 0, 0)
    }

    private companion object {
        const val DAYS_IN_WEEK = 7
    }
}
