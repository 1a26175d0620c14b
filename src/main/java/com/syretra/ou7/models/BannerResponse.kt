/*
 * Response that holds a single Banner object under its data field.
 */
package com.syretra.ou7.models

class BannerResponse(
    var data: Banner
)
