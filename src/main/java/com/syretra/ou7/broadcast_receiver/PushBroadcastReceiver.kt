/*
 * Turns a broadcast into a training notification. It builds a stack of activity intents (the main
 * screen, and also the program list and training item when both ids are present) and picks a title
 * and a rotating body text by the stored language. It wraps the stack in one PendingIntent and
 * passes the built notification to ShortcutBadger. The body index in App.prefs is shared state
 * that each broadcast reads and then advances.
 */
package com.syretra.ou7.broadcast_receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import com.syretra.ou7.screen.training.program.UserProgramsActivity
import com.syretra.ou7.utils.NotificationBuilder
import me.leolin.shortcutbadger.ShortcutBadger

class PushBroadcastReceiver : BroadcastReceiver() {

    /**
     * A null context drops the broadcast. A null intent still produces a notification.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            buildNotification(context, intent)
        }
    }

    private fun buildNotification(context: Context, intent: Intent?) {
        // PendingIntent.getActivities opens the last intent on top, and the earlier ones form its
        // back stack, so the main screen must come first.
        val intents = mutableListOf<Intent>()

        intents += Intent(context, MainActivity::class.java).apply {
            putExtra("type", "open_program_training")
            putExtra("navigation_type_push", "training")
            putExtra("extra_id", intent?.getIntExtra("extra_id", -1))
            putExtra(
                "extra_category_id",
                intent?.getIntExtra("extra_category_id", -1)
            )
        }

        // Build the back stack down to the training item when both ids are present
        if (intent?.getIntExtra("extra_id", -1) != -1 && intent?.getIntExtra(
                "extra_category_id",
                -1
            ) != -1
        ) {
            intents += Intent(context, UserProgramsActivity::class.java).apply {
                putExtra("extra_id", intent?.getIntExtra("extra_id", -1))
                putExtra(
                    "extra_category_id",
                    intent?.getIntExtra("extra_category_id", -1)
                )
            }
            intents += Intent(context, TrainingItemActivity::class.java).apply {
                putExtra("extra_id", intent?.getIntExtra("extra_id", -1))
                putExtra(
                    "extra_category_id",
                    intent?.getIntExtra("extra_category_id", -1)
                )
            }
        }

        Log.v(
            "PROGRAM_PUSH",
            "id = ${intent?.getIntExtra("extra_id", -1)} CATEGORY_ID = ${
                intent?.getIntExtra(
                    "extra_category_id",
                    -1
                )
            }"
        )

        // EMPTY and null fall back to the Russian title.
        val title = when (App.prefs.language) {
            Language.EMPTY, null -> context.getString(R.string.training_ru)
            Language.RU -> context.getString(R.string.training_ru)
            Language.EN -> context.getString(R.string.training_eng)
            Language.UZ -> context.getString(R.string.training_uz)
        }

        val body = when (App.prefs.language) {
            // The body is read before the index advances, so this notification uses the current
            // index.
            Language.EMPTY, null -> context.resources.getStringArray(R.array.program_training_push)[App.prefs.programTrainingPushIndex]
            Language.RU -> context.resources.getStringArray(R.array.program_training_push)[App.prefs.programTrainingPushIndex]
            Language.EN -> context.resources.getStringArray(R.array.program_training_push_eng)[App.prefs.programTrainingPushIndex]
            Language.UZ -> context.resources.getStringArray(R.array.program_training_push_uz)[App.prefs.programTrainingPushIndex]
        }

        // The index cycles through 0..4: 3 becomes 4, and 4 wraps to 0. So each string array needs
        // at least five entries.
        if (App.prefs.programTrainingPushIndex < 4) App.prefs.programTrainingPushIndex++
        else
            App.prefs.programTrainingPushIndex = 0

        // With request code 0 and FLAG_UPDATE_CURRENT, a later broadcast overwrites the extras of
        // an existing pending intent, so older notifications open with the newest ids.
        val pendingIntent = PendingIntent.getActivities(
            context, 0, intents.toTypedArray(), PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification =
            NotificationBuilder().buildNotification(title, body, pendingIntent)

        // Applies a badge count of 1 through the application context, not the receiver's context.
        ShortcutBadger.applyNotification(App.context, notification, 1)
    }
}
