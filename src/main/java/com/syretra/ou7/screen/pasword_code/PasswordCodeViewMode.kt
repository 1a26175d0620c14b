/*
 * Holds the typed passcode, and comparePas publishes SUCCESS or ERROR through state depending on
 * whether it equals App.prefs.passwordCode.
 */
package com.syretra.ou7.screen.pasword_code

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseViewModel

class PasswordCodeViewMode : BaseViewModel() {
    var state = MutableLiveData(PasswordCodeState.INTER)
    var pasCode: String = ""

    fun comparePas() {
        if (pasCode == App.prefs.passwordCode) {
            state.value = PasswordCodeState.SUCCESS
        } else {
            state.value = PasswordCodeState.ERROR
        }
    }
}
