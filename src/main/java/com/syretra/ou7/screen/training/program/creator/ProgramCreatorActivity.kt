/*
 * Lets the user build a weekly training program from seven weekday rows. Each row can be selected
 * and given a training, picked on TrainingCategoryActivity together with a start time. Row clicks
 * come back through ProgramCreatorOnItemClick, edit itemList (which the adapter shares) and
 * refresh that row. Apply checks the rows and passes them to the view model. When its programs
 * LiveData emits a non-null value, the activity schedules weekly reminder alarms, returns the
 * program as JSON with RESULT_OK and finishes.
 */
package com.syretra.ou7.screen.training.program.creator

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.broadcast_receiver.PushBroadcastReceiver
import com.syretra.ou7.models.training.CustomProgramCreatorTraining
import com.syretra.ou7.models.training.ProgramCreatorTraining
import com.syretra.ou7.models.training.ProgramWeekday
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.training.category.TrainingCategoryActivity
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ProgramCreatorActivity: BaseActivityWithBannerViewModel<ProgramCreatorViewModel>(), ProgramCreatorOnItemClick {

    override lateinit var viewModel: ProgramCreatorViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_training_program_select)
        viewModel = ViewModelProvider(this)[ProgramCreatorViewModel::class.java].apply {
            // Null emissions are ignored. Alarms are scheduled from viewModel.selected, not from
            // the local rows.
            programs.observe(this@ProgramCreatorActivity) {
                if (it != null) {
                    createNotificationsFrom(viewModel.selected)
                    setProgress(false)
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("extra_training", Gson().toJson(it))
                    })
                    finish()
                }
            }
        }
        super.onCreate(savedInstanceState)

        selectContainer = findViewById(R.id.select_container)

        back = findViewById<ImageView?>(R.id.back)
        back?.setOnClickListener {
            finish()
        }

        list = findViewById(R.id.root)
        list?.layoutManager = LinearLayoutManager(list?.context, RecyclerView.VERTICAL, false)
        list?.adapter = creatorAdapter

        apply = findViewById(R.id.apply)
        apply?.setOnClickListener {
            // A row with a training counts as filled, and a selected row without one counts as
            // unfinished. result keeps all seven rows, with trainingId 0 for empty days.
            val training = itemList.filter { it.training != null }
            val notSelectTraining = itemList.filter { it.isSelected && it.training == null }
            val result = itemList.map {
                CustomProgramCreatorTraining(
                    trainingId = it.training?.id?:0,
                    trainingCategoryId = it.training?.categoryId,
                    weekday = it.weekType,
                    startTime = it.startTime
                )
            }
            // An unfinished day is reported before an empty program. The view model is only called
            // when no selected day lacks a training and at least one day has one.
            if(notSelectTraining.isNotEmpty()) {
                alertDialog(this, getString(R.string.you_choose_training_not_day), getString(R.string.ok))
                App.errorLogCreator.programCreatorSelectTraining()
            }
            else if(training.isEmpty()) {
                alertDialog(this, getString(R.string.choose_training_for_day), getString(R.string.ok))
                App.errorLogCreator.programCreatorSelectOneDay()
            }
            else {
                viewModel.createProgram(result)
            }
        }

        // Seven rows in Monday to Sunday order. The adapter gets this same list instance, which
        // the click callbacks later change by position.
        itemList = mutableListOf(ProgramCreatorTraining(ProgramWeekday.MON),
            ProgramCreatorTraining(ProgramWeekday.TUE),
            ProgramCreatorTraining(ProgramWeekday.WED),
            ProgramCreatorTraining(ProgramWeekday.THU),
            ProgramCreatorTraining(ProgramWeekday.FRI),
            ProgramCreatorTraining(ProgramWeekday.SAT),
            ProgramCreatorTraining(ProgramWeekday.SUN))
        creatorAdapter.itemList = itemList
    }

    internal fun createNotificationsFrom(program: List<CustomProgramCreatorTraining>) {
        // startTime is in seconds since midnight; rows with 0, no time, or the -1 from a missing
        // result extra get no alarm. E.g. 34200 gives minute 570, hour 9 and restOfMinute 30, so
        // the reminder is set for 9:15.
        program.filter { (it.startTime ?: 0) > 0 }.forEach {
            val time = it.startTime ?: 0
            val minute = time / 60
            val hour = time / 60 / 60
            val restOfMinute = minute % 60
            // The calendar starts at the current moment in GMT+5, and the fields set below keep
            // today's date. A start under 15 minutes past the hour gives a negative minute, which
            // the lenient Calendar rolls back into the previous hour, e.g. 8:05 becomes 7:50.
            val calendar = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"),
                Locale(getLanguageCode(), getLanguageCodeAllCaps())
            )
            // 15 minutes before the training start on its week day
            calendar.apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, restOfMinute - 15)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // weekDay is compared with Calendar.DAY_OF_WEEK, so it must use the same numbering
                // (Sunday 1 to Saturday 7). E.g. today Wednesday (4) and weekDay Monday (2) gives
                // (7 - 4 + 2) % 7 = 5 days ahead, and Saturday (7) gives (7 - 4 + 7) % 7 = 3.
                if (calendar.get(Calendar.DAY_OF_WEEK) != it.getWeekDay()) {
                    val restOfDays = (7 - calendar.get(Calendar.DAY_OF_WEEK) + it.getWeekDay()) % 7
                    add(Calendar.DAY_OF_YEAR, restOfDays)
                } else if (timeInMillis <= System.currentTimeMillis()) {
                    // This is the same weekday, but today's reminder time has passed, so the first
                    // alarm moves a week ahead. E.g. on Monday at 10:00, a 9:30 start first fires
                    // next Monday at 9:15.
                    add(Calendar.DAY_OF_YEAR, 7)
                }
            }
            createNotification(calendar, it.getWeekDay(), it.trainingId, it.trainingCategoryId)
        }
    }

    private fun createNotification(calendar: Calendar, weekDay: Int, trainingId: Int, trainingCategoryId: Int?) {
        // The receiver gets the training and category ids. FLAG_UPDATE_CURRENT replaces the extras
        // of an earlier alarm for the same weekday.
        val intent = Intent(this, PushBroadcastReceiver::class.java).apply {
            putExtra("extra_id", trainingId)
            putExtra("extra_category_id", trainingCategoryId)
        }
        // One request code per week day, so each day keeps its own alarm.
        val pendingIntent = PendingIntent.getBroadcast(this, C.PUSH_PI_CODE + weekDay, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // With no AlarmManager, no reminder is scheduled. An inexact repeating alarm may arrive
        // later than the set time.
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        // Repeats weekly, from the day's reminder time.
        alarmManager?.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY * 7, pendingIntent)
    }

    private var itemList = mutableListOf<ProgramCreatorTraining>()
    private val creatorAdapter = ProgramCreatorAdapter(this)

    private var list: RecyclerView? = null

    private var apply: Button? = null

    private var selectContainer: ConstraintLayout? = null

    private var back: ImageView? = null

    /**
     * Clears both the training and the selection, so the day counts as neither filled nor
     * unfinished.
     */
    override fun onDeleteClick(position: Int) {
        itemList[position].training = null
        itemList[position].isSelected = false
        creatorAdapter.notifyItemChanged(position)
    }

    /**
     * Toggles the day. Deselecting also drops its training, while a newly selected day stays empty
     * until a training is added.
     */
    override fun onSelectClick(position: Int) {
        itemList[position].isSelected = !itemList[position].isSelected
        if(!itemList[position].isSelected) {
            itemList[position].training = null
        }
        creatorAdapter.notifyItemChanged(position)
    }

    /**
     * The position goes to TrainingCategoryActivity and comes back, so the result lands on the row
     * that asked; onActivityResult checks for request code 91.
     */
    override fun onAddClick(position: Int) {
        val intent = Intent(this, TrainingCategoryActivity::class.java).apply {
            putExtra("extra_position", position)
        }
        startActivityForResult(intent, 91)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 91 && resultCode == Activity.RESULT_OK) {
            val position = data?.getIntExtra("extra_position", -1)
            val extra = data?.getStringExtra("extra_training")
            val trainingTime = data?.getIntExtra("extra_training_time", -1)
            // A missing position, read as -1, discards the result. A missing time becomes -1,
            // which createNotificationsFrom skips.
            if(position != null && position != -1) {
                val training = Gson().fromJson(extra, TrainingListItem::class.java)
                itemList[position].training = training
                itemList[position].startTime = trainingTime ?: 0
                creatorAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Sends the current rows again without the checks that apply runs, and sends a missing
     * category as 0 instead of null.
     */
    override fun onRetry() {

        val result = itemList.map {
            CustomProgramCreatorTraining(
                trainingId = it.training?.id?:0,
                trainingCategoryId = it.training?.categoryId ?: 0,
                weekday = it.weekType,
                startTime = it.startTime
            )
        }

        viewModel.createProgram(result)
    }

    /**
     * Every exit, including the one after the program is created, plays the slide-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
