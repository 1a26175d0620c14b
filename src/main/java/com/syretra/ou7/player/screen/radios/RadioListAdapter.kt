/*
 * Picks a layout per row and builds holders for the radio grid. getItemViewType returns a layout
 * resource id. onCreateViewHolder compares against it, and so does the span lookup in
 * RadioListActivity. Only station rows get a click listener, which reports the holder's position
 * to the OnItemClickListener.
 */
package com.syretra.ou7.player.screen.radios

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.player.screen.main.MusicMainRadioViewHolder
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class RadioListAdapter(var onClickListener: OnItemClickListener) :
    BaseRecyclerAdapter<MusicMainItems, BaseViewHolder<MusicMainItems>>() {

    // Items without an id are section titles
    override fun getItemViewType(position: Int): Int {
        return if (this.itemList[position].id == null) R.layout.item_title_radio else R.layout.item_radio
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicMainRadioViewHolder {

        val holder: MusicMainRadioViewHolder
         when {
            // Any view type other than the title layout gets the station layout.
            viewType != R.layout.item_title_radio -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_radio, parent, false)
                holder = MusicMainRadioViewHolder(v)
                v.setOnClickListener {
                    // The position is read at click time, so it follows later changes to the list.
                    // It is NO_POSITION when the row is removed or not yet laid out, and such
                    // clicks are dropped.
                    val position = holder.adapterPosition
                    if (position != RecyclerView.NO_POSITION)
                        onClickListener.onClick(position)

                }
            }
            else -> {
                // Title rows reuse the same holder class but get no listener, so tapping a title
                // does nothing.
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_title_radio, parent, false)
                holder = MusicMainRadioViewHolder(v)
            }
        }


        return holder
    }


}
