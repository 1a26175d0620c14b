/*
 * Steps of the phone login screen that AuthViewModel moves through.
 */
package com.syretra.ou7.screen.launch.auth.phone

enum class AuthState {
    START,
    ENTER_PHONE,
    GET_CODE_TAP,
    SHOW_TIMER,
    SHOW_REPEAT_BUTTON,
    VERIFY_TAP,
    SUCCESS,

}
