/*
 * Shows a marathon prize description as a single-row RecyclerView list. Each of the three mutable
 * properties holds display state, and its setter calls notifyDataSetChanged so the row rebinds
 * with the new value. The view type for the row is a layout resource id, which onCreateViewHolder
 * inflates directly and wraps in a MarathonPrizeViewHolder. onBindViewHolder then checks the
 * holder's runtime class and passes it the matching state.
 */
package com.syretra.ou7.screen.challenge.marathon.prize

import android.view.LayoutInflater
import android.view.ViewGroup

import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewCalendarViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewParticipateViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewTempViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCalendarClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonParticipateClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonTempClickListener
import com.syretra.ou7.screen.challenge.marathon.prize.view_holder.MarathonPrizeViewHolder

class MarathonPrizeAdapter(
    var onMarathonCalendarClickListener: MarathonCalendarClickListener,
    var onMarathonParticipateClickListener: MarathonParticipateClickListener,
    var onTempClickListener: MarathonTempClickListener

) : BaseRecyclerAdapter<Any, BaseViewHolder<Any>>() {

    /**
     * Setting this rebinds the row, and a null value is bound as an empty string.
     */
    var marathonDesc: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Read only when binding a MarathonPreviewTempViewHolder, together with isActive.
     */
    var termChooser: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var isActive: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * viewType is the layout id from getItemViewType, so it goes straight to inflate; attachToRoot
     * is false because the RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> {
        val inflater = LayoutInflater.from(parent.context)
        val root = inflater.inflate(viewType, parent, false)
        return MarathonPrizeViewHolder(root)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Any>, position: Int) {

        when (holder) {
            is MarathonPreviewCalendarViewHolder -> {
            }
            is MarathonPreviewTempViewHolder -> {
                holder.bind(termChooser, isActive)
            }
            is MarathonPreviewParticipateViewHolder -> {
                holder.bind(isActive)
            }
            is MarathonPrizeViewHolder -> {
                // position is always 0 here, since getItemCount reports one row.
                holder.bind(marathonDesc ?: "", position)
            }
        }
    }

    override fun getItemCount() = 1

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_news_text
    }
}
