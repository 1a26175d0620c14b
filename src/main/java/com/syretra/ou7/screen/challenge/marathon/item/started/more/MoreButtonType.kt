/*
 * The actions the marathon sheet can send to its listener.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.more

enum class MoreButtonType {
    SHARE,
    COMPLAIN,
    LEAVE_CHALLENGE
}
