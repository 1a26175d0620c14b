/*
 * Empty class with no fields, so only its type can carry any meaning.
 */
package com.syretra.ou7.models

class LocationEvent {
}
