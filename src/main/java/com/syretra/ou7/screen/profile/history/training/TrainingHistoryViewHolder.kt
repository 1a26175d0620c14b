/*
 * Fills one row of the training history list from a HistoryTrainingItem. bind looks up the row's
 * views on every call and writes the date and the pluralized training count. It then fills the
 * name, image, norm and target text from the custom or the system part of the item.
 */
package com.syretra.ou7.screen.profile.history.training

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.syretra.ou7.utils.getPluralsTrainings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TrainingHistoryViewHolder(itemView: View) : BaseViewHolder<HistoryTrainingItem>(itemView) {
    private var date: TextView? = null
    private var formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
    /**
     * Zone and locale apply to this calendar only; bind moves it to each item's timestamp and
     * formats its Date with formatter.
     */
    private var calendar =
        Calendar.getInstance(
            TimeZone.getTimeZone("GMT+5"),
            Locale(getLanguageCode(), getLanguageCodeAllCaps())
        )

    private var norm: TextView? = null
    private var count: TextView? = null

    private var name: TextView? = null
    private var time: TextView? = null
    private var logo: ImageView? = null
    private var logoCustom: ImageView? = null
    private var logoContainer: CardView? = null

    override fun bind(item: HistoryTrainingItem, position: Int) {
        // A missing date falls back to 0 ms, the epoch start.
        calendar.timeInMillis = item.date ?: 0L

        date = itemView.findViewById(R.id.date)
        date?.text = formatter.format(calendar.time)

        norm = itemView.findViewById(R.id.norm)
        count = itemView.findViewById(R.id.count)
        count?.text = "${item.count ?: 0} ${itemView.resources.getString(getPluralsTrainings(item.count ?: 0))}"

        name = itemView.findViewById(R.id.name)
        time = itemView.findViewById(R.id.second)
        logo = itemView.findViewById(R.id.logo)
        logoCustom = itemView.findViewById(R.id.logo_custom)
        logoContainer = itemView.findViewById(R.id.logo_container)

        // The custom and system branches are independent. If both parts are set, the system branch
        // runs last and its texts and visibilities win. If neither is set, only date and count are
        // written, and the other views keep whatever they held before.
        if (item.custom != null) {
            name?.text = itemView.resources.getString(item.nameId ?: R.string.empty_string)

            logoCustom?.visibility = View.VISIBLE
            // INVISIBLE hides the container while it still takes up layout space.
            logoContainer?.visibility = View.INVISIBLE


            // Platform 1 uses the plain colored image, platform 2 the circled one
            logoCustom?.run {
                // For any platform value other than 1 or 2, no image is set on logoCustom.
                when(item.platform) {
                    1 -> {
                        addImageToView(item.custom?.getImageColorType(), this)
                    }
                    2 -> {
                        addImageToView(item.custom?.getImageCircleColorType(), this)
                    }
                }
            }

            // When getNormPlusNameByTracking returns null, the norm text is set to null, which
            // clears it.
            norm?.text = item.custom?.getNormPlusNameByTracking()?.let {
                itemView.resources.getString(it)
            }
            time?.text = item.custom?.getTargetByTracking(itemView.context) ?: ""
        }
        
        if (item.system != null) {
            name?.text = item.name

            logoCustom?.visibility = View.INVISIBLE
            logoContainer?.visibility = View.VISIBLE

            logo?.run {
                addImageToView(item.image, this)
            }

            norm?.text = ""
            // A missing level leaves only the time followed by a space.
            time?.text = "${item.time} ${item.system?.level ?: ""}"
        }
    }

}
