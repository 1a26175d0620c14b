/*
 * Response model for SMS login, holding a single boolean code flag.
 */
package com.syretra.ou7.models.auth

class LoginSMSResponse(var code: Boolean)
