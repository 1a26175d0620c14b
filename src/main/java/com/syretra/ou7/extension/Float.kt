/*
 * Converts dp to pixels by screen density and truncates. For example, 1f at density 1.5 gives 1.
 */
package com.syretra.ou7.extension

import android.content.Context
import android.util.TypedValue

fun Float.toPixel(mContext: Context): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        mContext.resources.displayMetrics
    ).toInt()
}
