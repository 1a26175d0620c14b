/*
 * Pairs an application's package name with its version string, both mutable.
 */
package com.syretra.ou7.models.google

class GoogleApplication {
    var packageName: String
    var version: String

    constructor(packageName: String, version: String) {
        this.packageName = packageName
        this.version = version
    }
}
