/*
 * Callback that receives the position of a clicked item.
 */
package com.syretra.ou7.screen.utils.listeners

interface OnItemClickListener {
    fun onClick(position: Int)
}
