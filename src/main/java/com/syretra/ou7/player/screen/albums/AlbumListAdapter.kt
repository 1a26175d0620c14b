/*
 * Binds MusicMainItems to grid rows and picks the row type from the item's id: null marks a
 * section title, -1 marks the progress placeholder the activity appends while paging, and any
 * other id is an album cell. View types are layout resource ids, which the activity's span lookup
 * also reads. Only album cells get a click handler, and it passes the tapped position to the
 * OnItemClickListener.
 */
package com.syretra.ou7.player.screen.albums

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.player.screen.main.MusicMainPlaylistViewHolder
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class AlbumListAdapter(var onClickListener: OnItemClickListener) : BaseRecyclerAdapter<MusicMainItems, BaseViewHolder<MusicMainItems>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicMainPlaylistViewHolder {
        return when (viewType) {
            R.layout.item_title_radio -> MusicMainPlaylistViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
            R.layout.item_progress -> MusicMainPlaylistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false))
            else -> {
                val vh = MusicMainPlaylistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_radio, parent, false))
                vh.itemView.setOnClickListener {
                    // The position is read at click time, so it counts rows inserted since
                    // binding. NO_POSITION, returned while a row is being removed or a layout is
                    // pending, is ignored.
                    val position = vh.adapterPosition
                    if (position != RecyclerView.NO_POSITION) onClickListener.onClick(position)
                }
                vh
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when (item.id) {
            null -> R.layout.item_title_radio
            -1 -> R.layout.item_progress
            else -> R.layout.item_radio
        }
    }


}
