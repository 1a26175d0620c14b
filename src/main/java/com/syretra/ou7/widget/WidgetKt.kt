/*
 * Stores each home-screen widget's settings in App.prefs, keyed by the app widget id. There are
 * two settings, a string kind and an integer training type. Each setting has save and delete
 * helpers, plus a restore helper that copies the value to a new id.
 */
@file:JvmName("WidgetKt")

package com.syretra.ou7.widget

import com.syretra.ou7.base.App

fun saveTitlePref(appWidgetId: Int, type: String) {
    App.prefs.saveMinWidgetType(appWidgetId, type)
}

fun deleteTitlePref(appWidgetId: Int) {
    App.prefs.removeMinWidgetType(appWidgetId)
}

fun restoredTitlePref(oldWidgetId: Int, newWidgetId: Int) {
    // The value is copied only when the old id has a stored kind; otherwise nothing is written for
    // the new id.
    App.prefs.getMinWidgetType(oldWidgetId)?.let {
        App.prefs.saveMinWidgetType(newWidgetId, it)
    }
}

fun saveTrainingTypePref(appWidgetId: Int, type: Int) {
    App.prefs.saveWidgetTrainingType(appWidgetId, type)
}

fun deleteTrainingTypePref(appWidgetId: Int) {
    App.prefs.removeWidgetTrainingType(appWidgetId)
}

fun restoredTrainingTypePref(oldWidgetId: Int, newWidgetId: Int) {
    // Unlike the kind, the training type is copied without any check, whatever the getter returns.
    val oldType = App.prefs.getWidgetTrainingType(oldWidgetId)

    App.prefs.saveWidgetTrainingType(newWidgetId, oldType)
}
