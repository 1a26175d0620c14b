package com.syretra.backend

/** Jobs F1 to F8: marathons (TMT tournament/...). */
fun marathonRoutes(b: Backend) {
}
