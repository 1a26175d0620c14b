/*
 * Identifies which action row was tapped in the more sheet.
 */
package com.syretra.ou7.screen.challenge.item.more

enum class MoreButtonType {
    SHARE, COMPLAIN, LEAVE_CHALLENGE
}
