/*
 * Shows a training statistics screen through one RecyclerView whose StatisticMainAdapter draws a
 * period chart, a week strip and the trainings of a selected day. The activity asks
 * StatisticViewModel for statistics at the date in millis and redraws the adapter each time the
 * statistic LiveData emits a non-null value. Period, day and training clicks come back through the
 * three listener interfaces. Each click updates adapter fields and then rebinds only the affected
 * row.
 */
package com.syretra.ou7.screen.statistic

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.extension.getDayOfWeekFromMonday
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.models.statistic.StatisticDisplay
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.statistic.adapter.StatisticMainAdapter
import com.syretra.ou7.screen.statistic.adapter.StatisticPeriodClickListeners
import com.syretra.ou7.screen.statistic.adapter.StatisticTrainingClickListeners
import com.syretra.ou7.screen.statistic.adapter.StatisticWeekClickListeners
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryActivity
import com.syretra.ou7.screen.training.item.playback.success.TrainingSuccessActivity
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class StatisticActivity: BaseActivityWithBannerViewModel<StatisticViewModel>(),
    StatisticPeriodClickListeners,
    StatisticWeekClickListeners,
    StatisticTrainingClickListeners {

    override lateinit var viewModel: StatisticViewModel

    /**
     * The Calendar uses the fixed GMT+5 zone, not the device zone. Its millis are what
     * getStatistic receives and what the date picker starts on.
     */
    private val date = Calendar.getInstance(TimeZone.getTimeZone("GMT+5")).getMidnight()
    private var adapterStatistic: StatisticMainAdapter?

    private var manager: LinearLayoutManager? = null
    private var back: ImageButton? = null
    private var share: ImageButton? = null
    private var list: RecyclerView? = null

    init {
        // The activity is passed three times, as the period, week and training listener.
        adapterStatistic = StatisticMainAdapter(this, this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The observer is registered before getStatistic is first called, so the first result is
        // not missed.
        viewModel = ViewModelProvider(this)[StatisticViewModel::class.java].also {
            it.statistic.observe(this) { statistic ->
                statistic?.let { displayStatistic(it) }
            }
        }
        
        setContentView(R.layout.activity_statistic)
        super.onCreate(savedInstanceState)

        // The result arrives asynchronously through the observer above, which calls
        // displayStatistic.
        viewModel.getStatistic(date.timeInMillis)

        share = findViewById(R.id.share)
        share?.setOnClickListener {

        }

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }

        list = findViewById(R.id.list_root)
        manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        list?.adapter = adapterStatistic
        list?.layoutManager = manager
    }

    private fun displayStatistic(statistic: StatisticDisplay) {
        // The index is used directly in weekdays.get, so weekdays must hold an entry at that index
        // or get throws.
        val dayWeek = date.getDayOfWeekFromMonday()
        // A missing day, items or trainings list becomes an empty list, so createTraining always
        // receives two lists.
        val custom = statistic.weekdays?.get(dayWeek)?.items?.trainings?.custom ?: emptyList()
        val system = statistic.weekdays?.get(dayWeek)?.items?.trainings?.system ?: emptyList()

        adapterStatistic?.date = date
        adapterStatistic?.listWeek = statistic.weekdays?.toMutableList() ?: mutableListOf()
        adapterStatistic?.listTraining = statistic.createTraining(system, custom).toMutableList()
        adapterStatistic?.weekSelectedItem = dayWeek
        // Each emission resets the chart data to the month period.
        adapterStatistic?.listData = statistic.period.month.toMutableList()
        // A full refresh is used because every section's data changes here.
        adapterStatistic?.notifyDataSetChanged()
    }

    override fun onPeriodClick(position: Int) {
        // Tab clicks are ignored while the list is smooth-scrolling. They are also ignored while
        // manager is null, since null compared to true is false.
        if(manager?.isSmoothScrolling?.not() == true)
            // Position 0 shows week data, 1 month data and 2 year data. Any other position does
            // nothing.
            when(position) {
                0 -> {
                    adapterStatistic?.listData = viewModel.statistic.value?.period?.week?.toMutableList() ?: mutableListOf()
                    adapterStatistic?.periodSelectedItem = 0
                    // Only adapter item 0 is rebound.
                    adapterStatistic?.notifyItemChanged(0)
                }

                1 -> {
                    adapterStatistic?.listData = viewModel.statistic.value?.period?.month?.toMutableList() ?: mutableListOf()
                    adapterStatistic?.periodSelectedItem = 1
                    adapterStatistic?.notifyItemChanged(0)
                }

                2 -> {
                    adapterStatistic?.listData = viewModel.statistic.value?.period?.year?.toMutableList() ?: mutableListOf()
                    adapterStatistic?.periodSelectedItem = 2
                    adapterStatistic?.notifyItemChanged(0)
                }

            }
    }

    override fun onDayClick(position: Int) {
        adapterStatistic?.date?.apply {
            // This moves the adapter's date by the gap between the clicked index and its current
            // weekday index. For example, from index 4 a click on 1 adds -3 to DAY_OF_YEAR, and
            // the lenient Calendar rolls over month and year ends.
            this[Calendar.DAY_OF_YEAR] += (position - getDayOfWeekFromMonday())
        }
        adapterStatistic?.weekSelectedItem = position

        // Trainings come from the cached LiveData value, and no new request is made.
        val custom = viewModel.statistic.value?.weekdays?.get(position)?.items?.trainings?.custom ?: emptyList()
        val system = viewModel.statistic.value?.weekdays?.get(position)?.items?.trainings?.system ?: emptyList()
        adapterStatistic?.listTraining = viewModel.statistic.value?.createTraining(system, custom)?.toMutableList() ?: mutableListOf()

        adapterStatistic?.notifyItemChanged(1)
    }

    override fun onCalendarClick() {
        DatePickerDialog(
            this,
            R.style.MyDialogTheme,
            { _, year, month, dayOfMonth ->
                date[Calendar.YEAR] = year
                // DatePicker months are 0-based like Calendar.MONTH, so they are copied without
                // adjustment.
                date[Calendar.MONTH] = month
                date[Calendar.DAY_OF_MONTH] = dayOfMonth
                // A new request is made, and its result redraws everything through the observer.
                viewModel.getStatistic(date.timeInMillis)
            },
            date[Calendar.YEAR],
            date[Calendar.MONTH],
            date[Calendar.DAY_OF_MONTH]
        ).also {
            // The picker's maximum is the current moment, so future days cannot be chosen.
            it.datePicker.maxDate = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"),
                Locale(getLanguageCode(), getLanguageCodeAllCaps())
            ).timeInMillis
        }.show()
    }

    override fun onTrainingClick(position: Int) {
        // The position is looked up in the view model's trainings list.
        val training = viewModel.statistic.value?.trainings?.get(position)

        when {
            // Custom is checked first, so an item with both custom and system opens the custom
            // history.
            training?.custom != null ->
                Intent(this, CustomTrainingHistoryActivity::class.java).also {
                    it.putExtra("extra_id", training.custom?.id)
                    it.putExtra("extra_type", true)
                    startActivity(it)
                }.also {
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                }
            // A missing id or categoryId is passed as -1.
            training?.system != null ->
                TrainingSuccessActivity.openTrainingSuccessActivity(this, training.system?.id ?: -1, training.system?.categoryId ?: -1)
        }
    }

}
