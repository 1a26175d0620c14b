/*
 * Shows a bottom sheet with a range calendar and returns the chosen range to a listener.
 * bindFilter, called from onCreateView, sets up the picker and its warning for a tap on today. The
 * apply button checks the range length. If the length is allowed, it reports the first and last
 * selected dates with the day count and dismisses; if not, it logs the error and shows an alert.
 * onStart sets the sheet height and peek height from one dimension resource after layout and
 * clears the sheet backgrounds.
 */
package com.syretra.ou7.screen.challenge.challenge.date_period_selector

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.savvi.rangedatepicker.CalendarPickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DatePeriodDialog : BottomSheetDialogFragment() {

    var listener: DatePeriodDialogListener? = null

    var button: Button? = null
    var cancel: Button? = null
    var calendar: CalendarPickerView? = null

    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height = MATCH_PARENT

        // Runs after layout so the parent's CoordinatorLayout params and behavior are present.
        // Height and peek height both use the same dimension, so the sheet opens at its full set
        // height.
        view?.post {
            (view?.parent as? View)?.layoutParams
                ?.let { it as? CoordinatorLayout.LayoutParams }
                ?.let {
                    it.behavior?.let { b ->
                        (b as? BottomSheetBehavior<*>)?.peekHeight =
                            resources.getDimension(R.dimen.date_period_height_500).toInt()
                    }
                    it.height = resources.getDimension(R.dimen.date_period_height_500).toInt()
                }
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Allows state loss on commit. An IllegalStateException from the transaction is swallowed and
     * the dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.dialog_date_period, null)

        button = view.findViewById(R.id.get_selected_dates)
        button?.setOnClickListener {
            /**
             * Проверка на то, что пользователь не пытается выбрать период меньше 7 дней
             * Также произведенная проверка на то, что пользователь не пытается выбрать срок
             * вызова больше 30 дней **/
            if ((calendar?.selectedDates?.size ?: 0) >= 7 &&
                (calendar?.selectedDates?.size ?: 0) <= 30
            ) {
                /**
                 *   Привод выбранных дат в таймстамп **/
                val firstDate = calendar?.selectedDates?.firstOrNull()?.time ?: 0L
                // Both bounds are epoch milliseconds taken from Date objects. With 10 selected
                // dates, dayCount is 10 and secondDate is the time of the last one.
                val secondDate = calendar?.selectedDates?.lastOrNull()?.time ?: 0L
                val dayCount = calendar?.selectedDates?.size ?: 0
                listener?.onApplyClick(firstDate, secondDate, dayCount)
                dismiss()

            } else {

                /**
                 *   Отправка логов об неправильно выбранном периоде и показ ошибки **/
                context?.let {
                    // Runs only when a context is attached; without one, neither the log nor the
                    // alert happens.
                    App.errorLogCreator.challengeCreateWrongPeriod()
                    alertDialog(
                        it,
                        resources.getString(R.string.period_error_message),
                        resources.getString(R.string.ok)
                    )
                }
            }
        }
        cancel = view.findViewById(R.id.cancel)
        cancel?.setOnClickListener {
            dismiss()
        }

        bindFilter(view)

        return view
    }

    private fun bindFilter(v: View) {
        calendar = v.findViewById(R.id.calendar_view)

        /* range spans from today to 31 days ahead */
        val startCalendar = GregorianCalendar.getInstance(
            TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps())
        )
        // Calendar is lenient by default, so adding 31 to the day of year rolls over the year end:
        // day 354 of a 365-day year plus 31 becomes day 20 of the next year.
        val endCalendar = GregorianCalendar.getInstance(
            TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps())
        ).apply { set(Calendar.DAY_OF_YEAR, get(Calendar.DAY_OF_YEAR) + 31) }

        // Range mode lets the user pick a start and an end date, today's date is highlighted, and
        // the month headers are formatted with the app's language code.
        calendar?.init(
            startCalendar.time,
            endCalendar.time,
            SimpleDateFormat(
                "MMMM, yyyy",
                Locale(getLanguageCode())
            )
        )
            ?.inMode(CalendarPickerView.SelectionMode.RANGE)
            ?.withHighlightedDate(startCalendar.time)

        // A tap on today logs the event and, when a context is attached, shows an alert saying
        // today cannot be chosen.
        calendar?.setOnTodayClick {
            App.errorLogCreator.challengeCreateStartToday()
            context?.let {
                alertDialog(
                    it,
                    resources.getString(R.string.cant_select_today),
                    resources.getString(R.string.ok)
                )
            }
        }

        // With no context attached, the typeface passed is null.
        calendar?.setTitleTypeface(context?.let {
            ResourcesCompat.getFont(
                it,
                R.font.gilroy_heavy
            )
        })
        // Scrolls the picker to the current moment so that today's month is in view.
        calendar?.scrollToDate(Date())
    }
}
