package com.syretra.ou7.momentz

import android.view.View

/**
 * One page of a [Momentz]: the view it shows and how long it stays, in seconds.
 */
class MomentzView(val view: View, val durationInSeconds: Int)
