package com.syretra.ou7.screen.utils.view

/**
 * Gravity options looked up by name; the integer argument is not stored.
 */
enum class TextGravity(i: Int){
    LEFT(0), RIGHT(1), CENTRE(3)
}
