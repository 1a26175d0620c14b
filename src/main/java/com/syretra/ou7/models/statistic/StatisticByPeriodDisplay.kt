/*
 * Groups the UserActivityData lists for year, month and week.
 */
package com.syretra.ou7.models.statistic

import com.syretra.ou7.models.activity.UserActivityData

class StatisticByPeriodDisplay(var year: List<UserActivityData>, var month: List<UserActivityData>,
                               var week: List<UserActivityData>)
