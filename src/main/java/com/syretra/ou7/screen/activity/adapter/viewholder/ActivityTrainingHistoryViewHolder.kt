/*
 * Binds one past training in either of two shapes, chosen by subtype. Custom items use string
 * resource ids, show the custom logo and hide the card logo; system items use plain text fields
 * and the card logo. Both paths set the same views, so a recycled holder gets its state back.
 * Other subtypes of HistoryTrainingItemBase leave every view as it was.
 */
package com.syretra.ou7.screen.activity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.HistoryTrainingItemBase
import com.syretra.ou7.models.training.HistoryTrainingItemCustom
import com.syretra.ou7.models.training.HistoryTrainingItemSystem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView
import java.util.Locale

class ActivityTrainingHistoryViewHolder(itemView: View) : BaseViewHolder<HistoryTrainingItemBase>(itemView) {

    private var name: TextView? = null
    private var time: TextView? = null

    private var norm: TextView? = null
    private var logo: ImageView? = null
    private var logoCustom: ImageView? = null

    private var logoContainer: CardView? = null

    override fun bind(item: HistoryTrainingItemBase, position: Int) {

        norm = itemView.findViewById(R.id.norm)
        name = itemView.findViewById(R.id.name)
        time = itemView.findViewById(R.id.second)
        logo = itemView.findViewById(R.id.logo)
        logoContainer = itemView.findViewById(R.id.logo_container)
        logoCustom = itemView.findViewById(R.id.logo_custom)

        // Only these two subtypes are handled; any other item changes no text or visibility.
        if (item is HistoryTrainingItemCustom) {
            // A null nameId falls back to R.string.empty_string.
            name?.text = itemView.resources.getString(item.nameId ?: R.string.empty_string)
            // INVISIBLE, not GONE, keeps the hidden logo's space, so the layout looks the same for
            // both subtypes.
            logoCustom?.visibility = View.VISIBLE
            logoContainer?.visibility = View.INVISIBLE

            logoCustom?.let {
                addImageToView(
                    item.imageId,
                    it,
                    width = 75
                )
            }

            // norm is converted to Int and used as a string resource id; a null norm sets the text
            // to null.
            norm?.text = item.norm?.toInt()?.let { itemView.resources.getString(it) }
            time?.text = item.getTargetByTracking(itemView.context)
        } else if (item is HistoryTrainingItemSystem){
            name?.text = item.name
            logoCustom?.visibility = View.INVISIBLE
            logoContainer?.visibility = View.VISIBLE

            logo?.let {
                addImageToView(
                    item.image
                    , it
                    , width = 75
                )
            }

            // For example, a time of "30 min" and kcall 200 give "30 min, 200 ". A null time
            // leaves the text starting with ", ".
            norm?.text = "${item.time ?: ""}, ${item.kcall} "
            // The level is lowercased with the default locale and followed by the level string; a
            // null level leaves a leading space.
            time?.text = "${item.level?.lowercase(Locale.getDefault()) ?: ""} ${itemView.resources.getString(R.string.level)}"
        }
    }
}
