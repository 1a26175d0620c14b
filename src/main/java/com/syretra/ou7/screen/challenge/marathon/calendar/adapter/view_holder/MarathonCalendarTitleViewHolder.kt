/*
 * Fills the header row of the marathon calendar list in one of two modes. If the tournament has
 * started and the user is active, it shows the user's points and the current day number. Otherwise
 * it hides the duration pair and shows the marathon's total length in days. The four views are
 * looked up once in init, and bind then rewrites both modes' texts and visibility on every call.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder

import android.view.View
import android.widget.TextView

import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonCalendarMainItem
import com.syretra.ou7.models.challenge.MarathonCalendarSummary
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getPluralsDays

class MarathonCalendarTitleViewHolder(
  view: View
) : BaseViewHolder<MarathonCalendarMainItem>(view) {

  /**
   * Nullable, and every use goes through ?., so a layout without one of these ids leaves that view
   * untouched instead of failing.
   */
  var performed: TextView? = null
  var performedTitle: TextView? = null
  var duration: TextView? = null
  var durationTitle: TextView? = null

  init {
    performed = itemView.findViewById(R.id.performed)
    performedTitle = itemView.findViewById(R.id.performed_title)
    duration = itemView.findViewById(R.id.duration)
    durationTitle = itemView.findViewById(R.id.duration_title)
  }

  fun bind(item: MarathonCalendarSummary) {
    with(item) {
      if (tournament.isStart && user.isActive) {
        duration?.visibility = View.VISIBLE
        durationTitle?.visibility = View.VISIBLE
        performedTitle?.text = itemView.resources.getString(R.string.sum_of_points)
        performed?.text = user.points.toString()
        duration?.text = itemView.resources.getString(
          R.string.number_day,
          day.current
        ).toString()
      } else {
        // INVISIBLE, not GONE, keeps the hidden views' space, so the header layout does not shift
        // between the two modes.
        duration?.visibility = View.INVISIBLE
        durationTitle?.visibility = View.INVISIBLE
        performedTitle?.text = itemView.resources.getString(R.string.duration)
        // Builds count, separator and plural word, where the separator is " -" for Uzbek and a
        // space otherwise; for day.count 5 that gives "5 -" or "5 " followed by the plural day
        // string for 5.
        performed?.text =
          "${day.count}${if (App.prefs.language == Language.UZ) " -" else " "}${itemView.resources.getString(
              getPluralsDays(day.count)
          )}"
      }
    }
  }
}
