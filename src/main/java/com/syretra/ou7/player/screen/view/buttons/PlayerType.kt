/*
 * Three player source kinds; the constructor string is not stored.
 */
package com.syretra.ou7.player.screen.view.buttons

enum class PlayerType(name: String){
    MY_MUSSIC("myMussic"),
    RADIO("radio"),
    APPLE_MUSSIC("appleMussic")
}
