/*
 * Declares a click callback that receives an item position and view.
 */
package com.syretra.ou7.screen.training.item.preview

import android.view.View

interface OnVideoItemClickListener {
    fun onClick(position: Int, view: View)
}
