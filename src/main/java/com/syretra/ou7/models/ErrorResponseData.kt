/*
 * Wraps an optional ErrorResponseMessage and serves as the error field of BaseResponse.
 */
package com.syretra.ou7.models

class ErrorResponseData(var error: ErrorResponseMessage?)
