/*
 * Pairs a phone number with the code entered for it.
 */
package com.syretra.ou7.models.auth

class AuthPhoneCode(var phone: String, var code: String)
