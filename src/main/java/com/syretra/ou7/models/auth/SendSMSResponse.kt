/*
 * Wraps one mutable message string in a data class, so instances compare by value.
 */
package com.syretra.ou7.models.auth

data class SendSMSResponse(var message:String)
