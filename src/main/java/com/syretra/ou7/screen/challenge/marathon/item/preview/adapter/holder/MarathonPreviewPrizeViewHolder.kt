/*
 * Renders one prize card in the horizontal version-1 row. It shows the cover, puts the prize name
 * in the description view and puts a place label built from the adapter position in the name view.
 * Views are looked up once in init, and bind only sets content and the click listener, which
 * forwards the prize id.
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

class MarathonPreviewPrizeViewHolder(
    itemView: View,
    val onItemClickListener: MarathonPrizeClickListener,
) : BaseViewHolder<MarathonPrizeV2>(itemView) {
    private var image: ImageView? = null
    private var description: TextView? = null
    private var name: TextView? = null

    private var achievement3Container: CardView? = null
    private var achievement2Container: CardView? = null
    private var achievement1Container: CardView? = null
    private var achievement3Image: ImageView? = null
    private var achievement2Image: ImageView? = null
    private var achievement1Image: ImageView? = null

    init {
        image = itemView.findViewById(R.id.image)
        description = itemView.findViewById(R.id.description)
        name = itemView.findViewById(R.id.name)
        achievement3Container = itemView.findViewById(R.id.achievement3_container)
        achievement2Container = itemView.findViewById(R.id.achievement2_container)
        achievement1Container = itemView.findViewById(R.id.achievement1_container)
        achievement3Image = itemView.findViewById(R.id.achievement3_image)
        achievement2Image = itemView.findViewById(R.id.achievement2_image)
        achievement1Image = itemView.findViewById(R.id.achievement1_image)

    }

    /**
     * Position is the zero-based index in the row, not the prize's tier.
     */
    override fun bind(prize: MarathonPrizeV2, position: Int) {

        image?.let { addImageToView(prize.cover, it, width = 150) }
        // The prize's own name goes to the description view, because the name view holds the place
        // label.
        description?.text = prize.name
        // Position 0 formats for_prize_place with 1. Because empty tiers are dropped before this
        // row is filled, tiers [A, B], [], [C] put C at position 1 with label 2, even though C
        // comes from the third tier.
        name?.text = itemView.context.getString(R.string.for_prize_place,position+1)
        // Reassigned on every bind so a recycled card sends the current prize id.
        itemView.setOnClickListener {
            onItemClickListener.onPrizeItemClick(prize.id)
        }
    }

}
