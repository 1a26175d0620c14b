/*
 * Lists three actions: share, complain and leave challenge.
 */
package com.syretra.ou7.screen.challenge.challenge.item.more

enum class MoreButtonType {
    SHARE,COMPLAIN,LEAVE_CHALLENGE
}
