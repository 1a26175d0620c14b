/*
 * Builds and hands off a training reminder notification from a WorkManager job. doWork runs
 * buildNotification with the job's input data and reports failure if anything in it throws.
 * buildNotification assembles an activity stack from the ids in that data, picks a title and a
 * rotating message for the stored language, then advances the stored message index in App.prefs
 * for the next run. The stack becomes one PendingIntent, and the built notification is passed to
 * ShortcutBadger.applyNotification.
 */
package com.syretra.ou7.workers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import com.syretra.ou7.screen.training.program.UserProgramsActivity
import com.syretra.ou7.utils.NotificationBuilder

import me.leolin.shortcutbadger.ShortcutBadger

class CustomProgramPushWorker(
        ctx: Context, params: WorkerParameters
) : Worker(ctx, params) {
    /**
     * Any exception, including an out-of-range message index, becomes failure; a normal return
     * becomes success.
     */
    override fun doWork(): Result {
        try {
            buildNotification(App.context, inputData)
        } catch (ex: Exception) {
            return Result.failure()
        }
        return Result.success()
    }

    private fun buildNotification(
            context: Context,
            inputData: Data
    ) {
        // MainActivity is always the bottom of the stack; ids absent from the input arrive as -1.
        val pushIntent = Intent(context, MainActivity::class.java).apply {
            putExtra("type", "open_program_training")
            putExtra("navigation_type_push", "training")
            putExtra("extra_id", inputData?.getInt("extra_id", -1))
            putExtra("extra_category_id", inputData?.getInt("extra_category_id", -1))
        }
        val pendingIntents = arrayListOf(pushIntent)
        // Both ids must be present. Then the stack becomes main, programs, training item, so a tap
        // opens the training item with the other two behind it for back navigation.
        if (inputData.getInt("extra_id", -1) != -1 && inputData.getInt("extra_category_id", -1) != -1) {


            val programIntent = Intent(context, UserProgramsActivity::class.java).apply {
                putExtra("extra_id", inputData?.getInt("extra_id", -1))
                putExtra("extra_category_id", inputData?.getInt("extra_category_id", -1))
            }

            pendingIntents.add(programIntent)

            val trainingIntent = Intent(context, TrainingItemActivity::class.java).apply {
                putExtra("extra_id", inputData?.getInt("extra_id", -1))
                putExtra("extra_category_id", inputData?.getInt("extra_category_id", -1))
            }
            pendingIntents.add(trainingIntent)
        }


        Log.v("PROGRAM_PUSH", "id = ${inputData?.getInt("extra_id", -1)} CATEGORY_ID = ${inputData?.getInt("extra_category_id", -1)}")

        // A null or EMPTY language falls back to the Russian strings.
        val title = when (App.prefs.language) {
            Language.RU, Language.EMPTY, null -> context.getString(R.string.training_ru)
            Language.EN -> context.getString(R.string.training_eng)
            Language.UZ -> context.getString(R.string.training_uz)
        }

        val text = when (App.prefs.language) {
            // The index is read before it is advanced, so this push uses the current value.
            Language.RU, Language.EMPTY, null -> context.resources.getStringArray(R.array.program_training_push)[App.prefs.programTrainingPushIndex]
            Language.EN -> context.resources.getStringArray(R.array.program_training_push_eng)[App.prefs.programTrainingPushIndex]
            Language.UZ -> context.resources.getStringArray(R.array.program_training_push_uz)[App.prefs.programTrainingPushIndex]
        }


        // The index cycles 0, 1, 2, 3, 4, 0, so every message array is indexed at 0 through 4.
        if (App.prefs.programTrainingPushIndex < 4) {
            App.prefs.programTrainingPushIndex++
        } else {
            App.prefs.programTrainingPushIndex = 0
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means each run's extras replace those of any
        // existing matching PendingIntent.
        val intent = PendingIntent.getActivities(
                context,
                0,
                pendingIntents.toTypedArray(),
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationBuilder().buildNotification(
                title = title,
                message = text,
                pendingIntent = intent
        )
        // The badge count is always 1.
        ShortcutBadger.applyNotification(App.context, notification, 1)
    }
}
