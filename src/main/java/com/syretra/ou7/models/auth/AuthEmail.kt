/*
 * Request body carrying an email address and an optional numeric type.
 */
package com.syretra.ou7.models.auth

class AuthEmail(var email: String, var type: Int?)
