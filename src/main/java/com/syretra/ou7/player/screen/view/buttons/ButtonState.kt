/*
 * Three display states that PlayerButton maps onto its play and pause images.
 */
package com.syretra.ou7.player.screen.view.buttons

enum class ButtonState(name: String){
    IS_PLAYING("isPlaying"),
    IS_PAUSING("isPausing"),
    ON_ERROR("onError")
}
