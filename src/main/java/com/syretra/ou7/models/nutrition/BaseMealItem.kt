/*
 * Base for nutrition values that turns a numeric amount and unit code into display text.
 * getRealValue scales the amount by an optional portion and picks the unit by dataType: 2 grams, 3
 * milliliters, 4 pieces, 5 kcal, otherwise the raw data string. Amounts of 1000 or more with codes
 * 2 and 3 go through getFormattedText and are shown in the larger unit.
 */
package com.syretra.ou7.models.nutrition

import android.content.Context
import com.syretra.ou7.R
import java.util.Locale
import kotlin.math.roundToInt

open class BaseMealItem(
    open var data: String,
    open var dataNumeric: Float,
    open var dataType: Int,
) {

    fun getRealValue(context: Context, portion: Int? = null): String {
        // A null portion counts as 1, so the value is shown unscaled.
        val realData = dataNumeric * (portion ?: 1)
        // Only the first decimal is checked: 1.5 with portion 2 gives 15 > 10, so the text is 3.0;
        // 2.0 with portion 3 gives 6; 1.05 counts as whole and gives 1 per portion.
        val realDataInt = if (((dataNumeric * 10).toInt() > (dataNumeric.toInt() * 10))) {
            String.format(Locale.US, "%s", realData)
        } else {
            dataNumeric.toInt() * (portion ?: 1)
        }
        val returnValue = when (dataType) {
            2 -> {
                //gram
                if (realData >= 1000) {
                    getFormattedText(realData, context.getString(R.string.unit_kg))
                } else {
                    "${realData.roundToInt()} ${context.getString(R.string.unit_gram)}"
                }
            }
            3 -> {
                //liter
                if (realData >= 1000) {
                    getFormattedText(realData, context.getString(R.string.unit_litr))
                } else {
                    "${realData.roundToInt()} ${context.getString(R.string.unit_mililitr)}"
                }
            }
            4 -> {//pcs
                "$realDataInt ${context.getString(R.string.unit_pcs)}"
            }
            5 -> {//kkal
                "$realDataInt ${context.getString(R.string.unit_kcal)}"
            }
            else -> {
                data
            }
        }

        return returnValue
    }

    /**
     * Divides by 1000 and keeps as many decimals as the Float's string form has, but only if the
     * first two decimals are not both zero: 1500 gives 1.5 with %.1f, while 2000 gives 2.0, where
     * 200 > 200 fails, so it prints 2.
     */
    private fun getFormattedText(realData: Float, unitType: String): String {
        val indexValue = realData / 1000

        // the number of decimals is taken from the scaled value
        val originalString = indexValue.toString()
        val afterFloatStringCount = originalString.substring(originalString.indexOf(".") + 1).length
        return if (((indexValue * 100).toInt() > (indexValue.toInt() * 100))) {
            String.format(
                "%.${afterFloatStringCount}f $unitType",
                indexValue
            )
        } else {
            "${indexValue.toInt()} $unitType"
        }
    }
}
