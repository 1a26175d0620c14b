/*
 * Calendar list entry that passes type, name and description to MarathonCalendarMainItem and adds
 * the user's state, the day and the item.
 */
package com.syretra.ou7.models.challenge

class MarathonCalendarStartedItem(override var type: Int,
                                  override var name: String,
                                  override var description: String,
                                  var user: MarathonCalendarUser,
                                  var day: MarathonCalendarDay,
                                  var item: MarathonCalendarItem) : MarathonCalendarMainItem(type,name,description)
