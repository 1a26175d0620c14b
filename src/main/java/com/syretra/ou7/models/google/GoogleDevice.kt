/*
 * Describes a device by model, version, uid, manufacturer and type, each a mutable string set by
 * the constructor.
 */
package com.syretra.ou7.models.google

class GoogleDevice {
    var model:String
    var version:String
    var uid:String
    var manufacturer:String
    var type:String
    constructor(model:String,version:String,uid:String,manufacturer:String,type:String){
    this.model=model
        this.version=version
        this.uid=uid
        this.manufacturer=manufacturer
        this.type=type
    }
}
