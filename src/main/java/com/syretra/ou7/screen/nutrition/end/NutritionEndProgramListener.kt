/*
 * Callback invoked when the user confirms ending the program.
 */
package com.syretra.ou7.screen.nutrition.end

interface NutritionEndProgramListener {
    fun endProgram()
}
