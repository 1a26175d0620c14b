/*
 * Pairs a text value with two Int fields, image and name.
 */
package com.syretra.ou7.models.statistic

class StatisticByPeriodItemDisplay(var image: Int, var data: String, var name: Int)
