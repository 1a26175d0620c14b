/*
 * Steps of passcode entry: first entry, confirmation, then comparison.
 */
package com.syretra.ou7.screen.pasword_code.edit

enum class PasswordEditCodeState {
    FIRST, SECOND, COMPARE
}
