/*
 * Holds one session's id, name and description, its start and end times, an application record and
 * an integer activity type, all mutable.
 */
package com.syretra.ou7.models.google

class GoogleSessions {

    var id: String
    var name: String
    var description: String
    /**
     * Times here are in milliseconds, unlike the nanosecond times on data points.
     */
    var startTimeMillis:Long
    var endTimeMillis:Long
    var application:GoogleSessionsApplication
    var activityType:Int
    constructor(id: String,name: String,description: String,startTimeMillis:Long,endTimeMillis:Long,
                application:GoogleSessionsApplication,activityType:Int) {
        this.id=id
        this.name=name
        this.description=description
        this.startTimeMillis=startTimeMillis
        this.endTimeMillis=endTimeMillis
        this.application=application
        this.activityType=activityType
    }
}
