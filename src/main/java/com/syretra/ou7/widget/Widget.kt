/*
 * Lists the widget kinds, each with an integer code: four daily metrics and four training types.
 */
package com.syretra.ou7.widget

enum class Widget(type: Int) {
    MINSTEP(55),
    MINKM(56),
    MINKCALL(57),

    MINACTIVETIME(58),

    //type training widget
    TRAINING_RUN(1),
    TRAINING_RUN_TRACK(4),
    TRAINING_WALKING(2),
    TRAINING_WALKING_TRACK(5);

}
