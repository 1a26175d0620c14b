/*
 * Kinds of history rows; the custom item passes CUSTOM to the base.
 */
package com.syretra.ou7.models.training

enum class HistoryTrainingItemType {
    SYSTEM, CUSTOM, TITLE
}
