/*
 * Binds one music section item to a radio row by loading its cover into the logo with a gradient
 * placeholder and showing its name in both the name and title views. Views are looked up again on
 * every bind, and any view the layout lacks is skipped by the null-safe calls.
 */
package com.syretra.ou7.player.screen.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class MusicMainRadioViewHolder(
    itemView: View
) : BaseViewHolder<MusicMainItems>(itemView) {

    var logo: ImageView? = null
    var name: TextView? = null
    var title: TextView? = null

    override fun bind(item: MusicMainItems, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        logo?.let {
            // Radio logos pass an override size of 170 (apply), while the playlist holder uses the
            // helper's default size.
            addImageToView(item.cover, it, R.drawable.ic_logo_bg_gradient_pink_blue, apply = 170)
        }

        name = itemView.findViewById(R.id.name)
        name?.text = item.name

        title = itemView.findViewById(R.id.title)
        title?.text = item.name
    }
}
