/*
 * A view holder whose bind does nothing, so its row keeps its layout unchanged.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import com.syretra.ou7.screen.base.BaseViewHolder

class MarathonPreviewCalendarViewHolder(itemView: View) :
    BaseViewHolder<Any>(itemView) {

    fun bind(){
    }

}
