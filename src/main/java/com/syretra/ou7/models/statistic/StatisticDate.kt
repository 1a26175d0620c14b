/*
 * Holds a single date as a Long value.
 */
package com.syretra.ou7.models.statistic

class StatisticDate(var date: Long)
