/*
 * Binds a marathon challenge row: its cover, title, start date and the current user's
 * participation state, then picks between a preview card and a per-day calendar list according to
 * the marathon's date type. bind(marathon) drives the flow, calling initResource for the avatar
 * and rules views and getCalendarItems for the calendar rows given to a fresh
 * ActivityMarathonCalendarAdapter. Visibility depends on marathon.user being non-null with
 * isActive set. Both the "detailed" button and the whole row report marathon.id through
 * OnMarathonClickListener.
 */
package com.syretra.ou7.screen.activity.adapter.viewholder

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ActivityMarathon
import com.syretra.ou7.models.challenge.MarathonCalendar
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonStartedItemCurrentDay
import com.syretra.ou7.models.challenge.MarathonStartedItemCurrentDayItem
import com.syretra.ou7.screen.activity.adapter.ActivityMarathonCalendarAdapter
import com.syretra.ou7.screen.activity.adapter.listeners.OnMarathonClickListener
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCurrentDayClickListener
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * onCurrentDayClickListener is read only when a calendar adapter is created, so reassigning it
 * affects only adapters built on later binds.
 */
class ActivityMarathonViewHolder(
        itemView: View,
        val onMarathonClickListener: OnMarathonClickListener,
        var onCurrentDayClickListener: MarathonCurrentDayClickListener?
) : BaseViewHolder<ActivityMarathon>(itemView) {

    /**
     * View references stay null until the first bind and are overwritten on each later one.
     */
    var marathonImage: ImageView? = null
    var marathonTitle: TextView? = null
    var detailed: Button? = null
    var marathonTempHolder: ConstraintLayout? = null
    var button: ConstraintLayout? = null

    /**
     * calendarAdapter is replaced only for an active user during a running marathon; otherwise the
     * recycler is hidden but keeps any adapter set earlier.
     */
    var recycler: RecyclerView? = null
    var calendarAdapter: ActivityMarathonCalendarAdapter? = null

    fun bind(marathon: ActivityMarathon) {
        marathonImage = itemView.findViewById(R.id.marathon_image)
        marathonImage?.let {
            addImageToView(marathon.cover, it, null)
        }
        recycler = itemView.findViewById(R.id.recycler)

        marathonTitle = itemView.findViewById(R.id.marathon_title)
        marathonTitle?.text = marathon.name

        marathonDate = itemView.findViewById(R.id.marathon_date)
        // marathon.start is in seconds and is multiplied by 1000 to get milliseconds, so a start
        // of 86400 becomes 86 400 000 ms.
        val calendarCurrent = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps())).also {
            it.timeInMillis = marathon.start * 1000
        }
        // The formatter's locale uses only the language code, so the full month name follows the
        // app language.
        val date = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(calendarCurrent.time)
        marathonDate?.let {
            // The text is a leading space, the upper-cased start_on string, a colon, then the
            // formatted date.
            it.text = " ${itemView.context.getString(R.string.start_on).toUpperCase()}: %s".format(date)
        }

        // Runs before the date-type switch because the avatar, checkbox and rules text depend only
        // on participation, not on the phase.
        initResource(marathon)
        marathonTempHolder = itemView.findViewById(R.id.marathon_temp_holder)
        detailed = itemView.findViewById(R.id.detailed)

        when (marathon.getDateType()) {
            // Before the start, the card is always shown and the calendar hidden. Participants see
            // the temp holder and non-participants see the "detailed" button.
            MarathonDateType.UNTIL_START_TIME,
            MarathonDateType.UNTIL_START -> {
                showItem()
                hideRecycler()
                if (marathon.user != null && marathon.user!!.isActive) {
                    detailed?.visibility = View.GONE
                    marathonTempHolder?.visibility = View.VISIBLE
                } else {
                    detailed?.visibility = View.VISIBLE
                    marathonTempHolder?.visibility = View.GONE
                }
            }
            MarathonDateType.UNTIL_END_TIME,
            MarathonDateType.UNTIL_END -> {
                // Only active participants get the calendar. A new adapter is built on each bind,
                // so rows never carry over from a previous marathon.
                if (marathon.user != null && marathon.user!!.isActive) {
                    calendarAdapter = ActivityMarathonCalendarAdapter(onCurrentDayClickListener)
                    // When getCalendarItems returns null because day, items or user is missing,
                    // itemList keeps the adapter's initial value.
                    getCalendarItems(marathon)?.let {
                        calendarAdapter?.itemList = it
                    }
                    (recycler?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                    recycler?.let {
                        it.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                        it.adapter = calendarAdapter
                        it.enforceSingleScrollDirection()
                    }
                    hideItem()
                    showRecycler()
                } else {
                    // During a running marathon, non-participants see neither the card nor the
                    // calendar.
                    hideItem()
                    hideRecycler()
                }
            }
            MarathonDateType.COMPLETED -> {
                hideItem()
                hideRecycler()
            }
        }

        // Listeners are reassigned on every bind, replacing earlier ones, so a recycled holder
        // always reports the id of the marathon it currently shows.
        detailed?.setOnClickListener {
            onMarathonClickListener.onChallengeClick(
                    marathon.id
            )
        }
        itemView.setOnClickListener {
            onMarathonClickListener.onChallengeClick(
                    marathon.id
            )
        }
    }

    /**
     * These fields are filled by initResource, and marathonDate is assigned in bind.
     */
    var userAvatarContainer: CardView? = null
    var userAvatarName: TextView? = null
    var userAvatar: ImageView? = null
    var memberCheckBox: ImageView? = null
    var checkBox: CheckBox? = null
    var text: TextView? = null
    var marathonDate: TextView? = null

    /**
     * These helpers look the views up by id on each call instead of using the cached fields. The
     * recycler helpers target the same R.id.recycler as the recycler field.
     */
    private fun showItem() {
        itemView.findViewById<CardView>(R.id.marathon_main).visibility = View.VISIBLE
    }

    private fun hideItem() {
        itemView.findViewById<CardView>(R.id.marathon_main).visibility = View.GONE
    }

    private fun showRecycler() {
        itemView.findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
    }

    private fun hideRecycler() {
        itemView.findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
    }

    /**
     * Returns null when day, items or user is null. Otherwise the list is empty for an inactive
     * user and starts with a title row for an active one. A user whose state is set gets one
     * success row. Any other user gets one row per entry of marathonCalendar.items plus a tail, so
     * three entries give five rows: title, three items, tail.
     */
    fun getCalendarItems(marathon: ActivityMarathon): List<MarathonStartedItem>? {
        val mutableList = arrayListOf<MarathonStartedItem>()

        if (marathon.day != null &&
                marathon.items != null &&
                marathon.user != null
        ) {
            // The non-null checks above make these !! calls succeed.
            val marathonCalendar = MarathonCalendar(
                    marathon.day!!,
                    marathon.items!!,
                    marathon.user!!
            )
            if (marathon.items != null) {
                // For an inactive user the list is returned empty rather than null.
                if (marathon.user != null &&
                        marathon.user!!.isActive
                ) {
                    // View Title
                    mutableList.add(
                            MarathonStartedItemCurrentDay(
                                    R.layout.item_activity_marathon_calendar_title,
                                    marathonCalendar
                            )
                    )

                    // The success row replaces both the item rows and the tail.
                    if (marathon.user != null &&
                            marathon.user!!.state) {
                        mutableList.add(
                                MarathonStartedItemCurrentDay(
                                        R.layout.item_activity_marathon_calendar_success,
                                        marathonCalendar
                                )
                        )
                    } else {
                        // View Items
                        marathonCalendar.items?.forEach {
                            mutableList.add(
                                    MarathonStartedItemCurrentDayItem(
                                            R.layout.item_activity_marathon_calendar_items,
                                            it
                                    )
                            )
                        }

                        // Tail
                        mutableList.add(
                                MarathonStartedItemCurrentDay(
                                        R.layout.item_activity_marathon_calendar_tail,
                                        marathonCalendar
                                )
                        )
                    }

                }
            }
            return mutableList
        }

        return null
    }

    /**
     * Toggles the participation views and fills the avatar initials and image from the stored user
     * in App.prefs. The stored user is separate from marathon.user.
     */
    private fun initResource(marathon: ActivityMarathon) {
        userAvatarContainer = itemView.findViewById(R.id.user_avatar_container)
        userAvatarName = itemView.findViewById(R.id.user_avatar_name)
        userAvatar = itemView.findViewById(R.id.user_avatar)

        memberCheckBox = itemView.findViewById(R.id.member_check_box)
        checkBox = itemView.findViewById(R.id.challenge_creation_rules_check_box)
        text = itemView.findViewById(R.id.text)

        // Participants get the avatar and member mark, with the rules checkbox made INVISIBLE so
        // it keeps its space. Everyone else gets the checkbox and the rules text.
        if (marathon.user != null && marathon.user!!.isActive) {
            userAvatarContainer?.visibility = View.VISIBLE
            memberCheckBox?.visibility = View.VISIBLE
            checkBox?.visibility = View.INVISIBLE
            text?.text = itemView.context.getString(R.string.you_took_part_challenge)
        } else {
            userAvatarContainer?.visibility = View.GONE
            memberCheckBox?.visibility = View.GONE
            checkBox?.visibility = View.VISIBLE
            text?.text = itemView.context.getString(R.string.rules_participation_in_marathon)
        }

        val prefUser = App.prefs.user
        userAvatarName?.let {
            // Initials are the first character of name and of surname, and a missing or empty part
            // adds nothing, so a surname alone gives one letter.
            it.text = (
                    (prefUser?.name?.firstOrNull()?.toString() ?: "") +
                            (prefUser?.surname?.firstOrNull()?.toString() ?: "")
                    )
        }
        userAvatar?.let { image ->
            if (prefUser?.avatar == null) {
                image.visibility = View.GONE
            } else {
                addImageToView(
                        prefUser.avatar,
                        image,
                        width = 40
                )

                image.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The adapter entry point ignores position and delegates to bind(marathon).
     */
    override fun bind(
        item: ActivityMarathon,
        position: Int
    ) {
        bind(item)
    }
}
