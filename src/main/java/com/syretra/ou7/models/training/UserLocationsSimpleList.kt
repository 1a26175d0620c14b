/*
 * Holds locations as nested lists of doubles, one inner list per location.
 */
package com.syretra.ou7.models.training

class UserLocationsSimpleList (var userLocations: List<List<Double>>)
