/*
 * Holds a list of Google Maps LatLng points, empty by default.
 */
package com.syretra.ou7.models.training

import com.google.android.gms.maps.model.LatLng

class CustomTrainingLocationList(
    var userLocations: List<LatLng> = emptyList()
)
