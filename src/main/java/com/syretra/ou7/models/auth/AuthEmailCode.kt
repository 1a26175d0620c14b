/*
 * Pairs an email address with the code entered for it.
 */
package com.syretra.ou7.models.auth

class AuthEmailCode(var email: String, var code: String)
