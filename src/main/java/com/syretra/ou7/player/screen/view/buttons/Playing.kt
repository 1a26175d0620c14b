/*
 * Playback commands; PlayerButton.setState treats PLAY, NEXT and PREVIOUS as playing.
 */
package com.syretra.ou7.player.screen.view.buttons

enum class Playing{
    PLAY,
    PAUSE,
    SHOW,
    HIDE,
    NEXT,
    PREVIOUS,
    PROCEED
}
