/*
 * Generic response wrapper that holds typed data alongside an optional ErrorResponseData.
 */
package com.syretra.ou7.models

class BaseResponse <T>(
        var data: T,
        var error: ErrorResponseData?
        )
