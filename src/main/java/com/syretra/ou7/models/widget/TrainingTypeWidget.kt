package com.syretra.ou7.models.widget

/**
 * Encoded as JSON in the medium training widget's intent action: the action, training type and
 * widget id.
 */
class TrainingTypeWidget(
    var action: String,
    var type: Int,
    var appWidgetId: Int
)
