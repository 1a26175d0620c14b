/*
 * Names a data type and lists its fields, using the fitness library's Field class.
 */
package com.syretra.ou7.models.google

import com.google.android.gms.fitness.data.Field

class GoogleDataType {
    var name:String
    var field:List<Field>
    constructor(name:String,field:List<Field>){
        this.name=name
        this.field=field
    }
}
