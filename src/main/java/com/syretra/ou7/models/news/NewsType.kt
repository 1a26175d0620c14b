/*
 * Article block kinds, each carrying the code NewsBody maps from.
 */
package com.syretra.ou7.models.news

enum class NewsType(val type: Int) {
    TEXT(1),
    IMAGE(2),
    VIDEO(3),
    TITLE(4),
    QUOTE(5),
    DOUBLE_IMAGE(6),
    IMAGE_H(7),
    IMAGE_V(8),
    FOOTER(9)
}
