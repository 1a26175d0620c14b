/*
 * Pairs a field name with its format, both kept as plain strings.
 */
package com.syretra.ou7.models.google

class GoogleDataTypeField {
    var name:String
    var format:String
    constructor(name:String,format:String){
        this.name=name
        this.format=format
    }
}
