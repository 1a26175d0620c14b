package com.syretra.backend

/** Jobs I1 to I4: push token, socket events, logs. */
fun pushRoutes(b: Backend) {
}
