/*
 * Wraps a list of Android Location objects under the userLocations field.
 */
package com.syretra.ou7.models.training

import android.location.Location

class UserLocationList (var userLocations: List<Location>)
