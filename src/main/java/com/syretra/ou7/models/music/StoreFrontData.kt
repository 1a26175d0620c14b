/*
 * One storefront entry with a nullable link, id and type.
 */
package com.syretra.ou7.models.music

class StoreFrontData(val href: String?, val id: String?, val type: String?)
