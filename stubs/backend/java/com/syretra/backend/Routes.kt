package com.syretra.backend

/** Every area's endpoints, each in its own file. */
object Routes {
    fun all(b: Backend) {
        startRoutes(b)
    }
}
