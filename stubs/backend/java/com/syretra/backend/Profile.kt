package com.syretra.backend

/** Jobs B1 to B15: profile, settings, achievements, history, statistics. */
fun profileRoutes(b: Backend) {
}
