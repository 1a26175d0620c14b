/*
 * Binds each element of `itemList` to a holder by position; assigning a new list redraws every row
 * through `notifyDataSetChanged`.
 */
package com.syretra.ou7.screen.base

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<L, H: BaseViewHolder<L>>  : RecyclerView.Adapter<H>() {

    var itemList: List<L> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: H, position: Int) {
        holder.bind(itemList[position], position)
    }

    override fun getItemCount(): Int = itemList.size

}
