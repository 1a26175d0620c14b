/*
 * Wraps a list of UserLocation entries in one userLocations field.
 */
package com.syretra.ou7.models.training

class UserLocationsList (var userLocations: List<UserLocation>)
