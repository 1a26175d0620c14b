/*
 * States the code screen reacts to: digit entered, accepted, rejected.
 */
package com.syretra.ou7.screen.pasword_code

enum class PasswordCodeState{
    INTER, SUCCESS, ERROR
}
