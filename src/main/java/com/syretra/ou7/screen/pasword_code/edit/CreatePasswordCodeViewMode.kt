/*
 * Collects a passcode that is typed twice and saves it only when both entries match. Digits are
 * added to pasCode1 or pasCode2 depending on statePasType. doByPassCodeType moves the step from
 * FIRST to SECOND to COMPARE, and one more call while in COMPARE runs comparePas, whose result is
 * published through state.
 */
package com.syretra.ou7.screen.pasword_code.edit

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.pasword_code.PasswordCodeState

class CreatePasswordCodeViewMode : BaseViewModel() {
    var state = MutableLiveData(PasswordCodeState.INTER)
    var statePasType = MutableLiveData(PasswordEditCodeState.FIRST)
    var pasCode1 = ""
    var pasCode2 = ""


    fun clearPas() {
        pasCode1 = ""
        pasCode2 = ""
    }

    /**
     * Input that arrives in COMPARE falls into the else branch and is ignored, so neither code
     * changes once the second entry is closed.
     */
    fun addPassCode(s: String) {
        statePasType.value?.let {
            when (it) {
                PasswordEditCodeState.FIRST -> pasCode1 += s
                PasswordEditCodeState.SECOND -> pasCode2 += s
                else -> {}
            }
        }
    }

    /**
     * In COMPARE, or when statePasType holds null, this falls back to the length of pasCode1.
     */
    fun editablePasCodeLength(): Int {
        return statePasType.value?.let {
            when (it) {
                PasswordEditCodeState.FIRST -> pasCode1.length
                PasswordEditCodeState.SECOND -> pasCode2.length
                else -> null
            }
        }
            ?: pasCode1.length
    }

    // Moves from the first entry to the confirmation entry, then to the comparison.
    fun doByPassCodeType() {
        statePasType.value?.let {
            when (it) {
                PasswordEditCodeState.FIRST -> statePasType.value = PasswordEditCodeState.SECOND
                PasswordEditCodeState.SECOND -> statePasType.value = PasswordEditCodeState.COMPARE
                PasswordEditCodeState.COMPARE -> comparePas()
            }
        }
    }


    fun comparePas() {
        if (pasCode1 == pasCode2) {
            App.prefs.passwordCode = pasCode1
            state.value = PasswordCodeState.SUCCESS
        } else {
            // On a mismatch both codes are cleared and the step returns to FIRST, so the user has
            // to type both entries again.
            clearPas()
            statePasType.value = PasswordEditCodeState.FIRST
            state.value = PasswordCodeState.ERROR
        }
    }
}
