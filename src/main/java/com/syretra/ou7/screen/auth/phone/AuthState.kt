/*
 * Steps of the phone sign-in screen, from phone entry to success.
 */
package com.syretra.ou7.screen.auth.phone

enum class AuthState {
    ENTER_PHONE,
    GET_CODE_TAP,
    SHOW_TIMER,
    SHOW_REPEAT_BUTTON,
    VERIFY_TAP,
    SUCCESS,
}
