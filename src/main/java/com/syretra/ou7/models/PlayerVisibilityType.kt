/*
 * Three player visibility states, hide, show or hide always, with ordinals 0 to 2.
 */
package com.syretra.ou7.models

enum class PlayerVisibilityType{
    HIDE,
    SHOW,
    HIDE_ALWAYS
}
