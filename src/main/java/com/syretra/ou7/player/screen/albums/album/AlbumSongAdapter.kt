/*
 * Shows a list of Song items as item_song rows, binding each row from itemList by position and
 * reporting row taps to the supplied listener as a position.
 */
package com.syretra.ou7.player.screen.albums.album

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class AlbumSongAdapter(var onClickListener: OnItemClickListener) : BaseRecyclerAdapter<Song, AlbumSongViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumSongViewHolder {
        val viewHolder = AlbumSongViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_song,
                parent,
                false
            )
        )
        viewHolder.itemView.setOnClickListener {
            // The position is read at tap time because a recycled holder moves between rows;
            // NO_POSITION, seen while a row is being removed or laid out, drops the tap.
            val pos = viewHolder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onClickListener.onClick(pos)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: AlbumSongViewHolder, position: Int) {
        holder.bind(itemList[position], position)
    }

}
