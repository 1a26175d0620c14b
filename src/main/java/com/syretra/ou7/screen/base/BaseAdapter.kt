/*
 * Shows a list in a RecyclerView. Every row inflates the same layout, gets a holder from the
 * supplied factory and is bound to the item at its position. Row taps pass the row's current
 * position to the optional listener.
 */
package com.syretra.ou7.screen.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class BaseAdapter<L, H : BaseViewHolder<L>>(
    private var viewLayout: Int,
    var createMyViewHolder: (view: View) -> H,
    var onClickListener: OnItemClickListener? = null
) : RecyclerView.Adapter<H>() {

    var itemList: List<L> = arrayListOf()
        set(value) {
            // Assigning a new list refreshes every row at once, with no per-item change tracking.
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewLayout, parent, false)
        val holder = createMyViewHolder(view)
        view.setOnClickListener {
            // An adapter position of -1 means the row is no longer tied to an item, for example
            // during a removal, so the tap is dropped.
            if (holder.adapterPosition != -1) {
                onClickListener?.onClick(holder.adapterPosition)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: H, position: Int) {
        holder.bind(itemList[position], position)
    }


}
