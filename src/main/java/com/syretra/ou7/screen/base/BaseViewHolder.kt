/*
 * Holder base whose `bind` does nothing; `newInstance` creates a plain `BaseViewHolder` and casts
 * it unchecked to the requested type.
 */
package com.syretra.ou7.screen.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<L>(view: View) : RecyclerView.ViewHolder(view) {

    open fun bind(item: L, position: Int) {}

    companion object {
        fun <H, L> newInstance(view: View): H {
            return BaseViewHolder<L>(view) as H
        }
    }
}
