/*
 * Open base that gives history rows a kind tag and an overridable nullable date.
 */
package com.syretra.ou7.models.training

open class HistoryTrainingItemBase (var type: HistoryTrainingItemType,
                                    open var date: Long?)
