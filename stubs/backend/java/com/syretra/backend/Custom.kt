package com.syretra.backend

/** Jobs C11 to C13, D1 to D4, D6: custom run/walk, Polar, Activity tab, Google Fit, widgets. */
fun customRoutes(b: Backend) {
}
