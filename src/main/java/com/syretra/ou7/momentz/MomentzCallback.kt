package com.syretra.ou7.momentz

import android.view.View

/**
 * Events of a [Momentz] stories view.
 */
interface MomentzCallback {

    /**
     * The page at [index] is shown in [view]; fill it here.
     */
    fun onNextCalled(view: View, momentz: Momentz, index: Int)

    /**
     * The last page has run out or was skipped.
     */
    fun done()
}
