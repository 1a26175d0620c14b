/*
 * Renders one prize card inside a tier's nested list: its cover image, its name, and a click that
 * forwards the prize id. All views are looked up once in init and kept in fields. The
 * main_container image view is blurred with Blurry, which captures that view's own drawn content
 * and writes the blurred bitmap back into it. Unlike the other fields, the blurred view is exposed
 * as a public property.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonPrizeV2
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeClickListener
import com.syretra.ou7.utils.addImageToView
import jp.wasabeef.blurry.Blurry

class MarathonPreviewPrizeV2ViewHolder(
    itemView: View,
    val onItemClickListener: MarathonPrizeClickListener,
) : BaseViewHolder<MarathonPrizeV2>(itemView) {
    private var image: ImageView? = null
    private var name: TextView? = null

    private var achievement3Container: CardView? = null
    private var achievement2Container: CardView? = null
    private var achievement1Container: CardView? = null
    private var achievement3Image: ImageView? = null
    private var achievement2Image: ImageView? = null
    private var achievement1Image: ImageView? = null
    var holder : ImageView? = null
    init {
        image = itemView.findViewById(R.id.image)
        name = itemView.findViewById(R.id.name)
        achievement3Container = itemView.findViewById(R.id.achievement3_container)
        achievement2Container = itemView.findViewById(R.id.achievement2_container)
        achievement1Container = itemView.findViewById(R.id.achievement1_container)
        achievement3Image = itemView.findViewById(R.id.achievement3_image)
        achievement2Image = itemView.findViewById(R.id.achievement2_image)
        achievement1Image = itemView.findViewById(R.id.achievement1_image)
        holder =itemView.findViewById(R.id.main_container)
        // The blur of main_container runs once, after the holder is first laid out, not on each bind.
        holder?.post { Blurry.with(itemView.context).async().capture(holder).into(holder) }

    }

    /**
     * Position plays no part here. The version-1 card, by contrast, builds its place label from
     * position.
     */
    override fun bind(prize: MarathonPrizeV2, position: Int) {

        // Loads the cover at width 150 and is skipped if the layout has no image view.
        image?.let { addImageToView(prize.cover, it, width = 150) }
        name?.text = prize.name
        // The listener is replaced on every bind, so a recycled card reports the id of the prize
        // it currently shows.
        itemView.setOnClickListener {
            onItemClickListener.onPrizeItemClick(prize.id)
        }
    }

}
