package com.syretra.backend

/** Jobs G1 to G8: nutrition, stories, news. */
fun nutritionRoutes(b: Backend) {
}
