/*
 * Lists the seven program days in order from Monday to Sunday.
 */
package com.syretra.ou7.models.training

enum class ProgramWeekday {
    MON, TUE, WED, THU, FRI, SAT, SUN
}
