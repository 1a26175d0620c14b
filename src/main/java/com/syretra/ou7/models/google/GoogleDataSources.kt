/*
 * Describes a data source: its name and stream id, plus nested records for its data type,
 * application and device, all set by the constructor.
 */
package com.syretra.ou7.models.google

class GoogleDataSources {
    var name: String
    var dataStreamId: String
    var dataType: GoogleDataType
    var application: GoogleApplication
    var device: GoogleDevice
    /**
     * A plain string, unlike the structured dataType field.
     */
    var type: String


    constructor(
        name: String,
        dataStreamId: String,
        dataType: GoogleDataType,
        application: GoogleApplication,
        device: GoogleDevice,
        type: String
    ) {
        this.name = name
        this.dataStreamId = dataStreamId
        this.dataType = dataType
        this.application = application
        this.device = device
        this.type = type
    }
}
