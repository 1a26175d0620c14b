/*
 * Wraps one float value, set by the sole constructor and mutable afterwards.
 */
package com.syretra.ou7.models.google

class GoogleDataPointValue {
    var fpVal: Float

    constructor(fpVal: Float) {
        this.fpVal = fpVal
    }
}
