/*
 * Pairs an app error code with a response code, which defaults to 0.
 */
package com.syretra.ou7.models.error

class ErrorLogCode(var app: Int, var response: Int = 0)
