/*
 * Callback that receives each heart rate value as the manager receives it.
 */
package com.syretra.ou7.activity_readers.polar

interface PolarDataListener {

    fun onHeartRangeChange(heartRate: Int)

}
