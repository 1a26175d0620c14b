/*
 * Request body carrying a phone number and an optional numeric type.
 */
package com.syretra.ou7.models.auth

class AuthPhone(var phone: String, var type: Int?)
