/*
 * Callbacks the error dialog invokes for its retry and cancel buttons.
 */
package com.syretra.ou7.screen.nutrition.create.dialog

interface NutritionErrorListener {
    fun onRetryCreation()
    fun onCancel()
}
