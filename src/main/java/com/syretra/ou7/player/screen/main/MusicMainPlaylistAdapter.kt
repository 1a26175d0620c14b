/*
 * Adapts a playlist list that mixes section-title rows with playlist rows. getItemViewType returns
 * a layout resource id, which onCreateViewHolder inflates directly and also uses to pick the
 * holder class. Each row's click reports its current adapter position to the supplied listener.
 */
package com.syretra.ou7.player.screen.main

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syretra.ou7.R
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MusicMainPlaylistAdapter(var onClickListener: OnItemClickListener) : BaseRecyclerAdapter<MusicMainItems, BaseViewHolder<MusicMainItems>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MusicMainItems> {
        // viewType is a layout id from getItemViewType, so it is inflated as is.
        val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        val vh = when (viewType) {
            // Title rows use WeatherTitleViewHolder; every other layout gets a playlist holder.
            R.layout.item_music_main_playlists_title -> WeatherTitleViewHolder(v)
            else -> MusicMainPlaylistViewHolder(v)
        }

        v.setOnClickListener {
            // -1 is RecyclerView.NO_POSITION, given while a holder is being removed or is not yet
            // laid out, so those clicks are dropped.
            with(vh.adapterPosition) {
                if (this != -1) {
                    onClickListener.onClick(this)
                }
            }
        }
        return vh
    }

    override fun onBindViewHolder(holder: BaseViewHolder<MusicMainItems>, position: Int) {
        // The holder receives both the item and its position.
        holder.bind(itemList[position], position)
    }

    // Items without an id are section titles
    override fun getItemViewType(position: Int) = if (itemList[position].id == null) R.layout.item_music_main_playlists_title else R.layout.item_music_main_playlists
}
