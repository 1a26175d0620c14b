/*
 * Binds one music section item to a playlist row: each bind looks up the logo, name, author and
 * title views, loads the cover into the logo with a music preview placeholder, and fills in the
 * text, skipping any view the layout lacks.
 */
package com.syretra.ou7.player.screen.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class MusicMainPlaylistViewHolder(
    itemView: View
) : BaseViewHolder<MusicMainItems>(itemView) {

    var logo: ImageView? = null
    var name: TextView? = null
    var author: TextView? = null
    var title: TextView? = null

    override fun bind(item: MusicMainItems, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        logo?.let {
            addImageToView(
                item.cover,
                it,
                R.drawable.ic_preview_music
            )
        }

        name = itemView.findViewById(R.id.name)
        author = itemView.findViewById(R.id.author)
        name?.text = item.name
        author?.text = item.author

        // The title view gets the same name as the name view, so a layout may carry either id.
        title = itemView.findViewById(R.id.title)
        title?.text = item.name
    }
}
