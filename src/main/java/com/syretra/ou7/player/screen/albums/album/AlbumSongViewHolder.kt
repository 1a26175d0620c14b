/*
 * Fills one item_song row from a Song: the logo image, the song name in both the name and title
 * views, the album in the author view, and a playing indicator shown only when the song's state is
 * IS_PLAYING. The views are looked up again on every bind.
 */
package com.syretra.ou7.player.screen.albums.album

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.player.screen.view.buttons.ButtonState
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView
import com.taishi.library.Indicator

class AlbumSongViewHolder(v: View) : BaseViewHolder<Song>(v) {

    private var logo: ImageView? = null
    private var name: TextView? = null
    private var author: TextView? = null
    private var title: TextView? = null
    private var playableIndicator: Indicator? = null

    override fun bind(item: Song, position: Int) {
        logo = itemView?.findViewById(R.id.music_logo)
        logo?.let {
            addImageToView(item.logo, it, R.drawable.ic_preview_music, null, 50)
        }
        name = itemView?.findViewById(R.id.name)
        author = itemView?.findViewById(R.id.album)

        name?.text = item.name
        author?.text = item.album

        title = itemView?.findViewById(R.id.title)
        title?.text = item.name
        playableIndicator = itemView?.findViewById(R.id.playable_indicator)
        if (item.state == ButtonState.IS_PLAYING) {
            playableIndicator?.visibility = View.VISIBLE
            playableIndicator?.animate()
        } else {
            // Hiding and clearing here matters because holders are reused, so a row that once
            // showed a playing song would otherwise keep its indicator.
            playableIndicator?.visibility = View.GONE
            playableIndicator?.clearAnimation()
        }
    }

}
