/*
 * One selectable day entry with steps and a weekday label; it starts unselected.
 */
package com.syretra.ou7.models.activity

class UserActivitySmallRing(
    var steps: Int,
    var dayOfWeek: String,
    var day: Int,
    var isSelected: Boolean = false
)
