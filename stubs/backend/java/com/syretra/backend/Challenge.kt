package com.syretra.backend

/** Jobs E1 to E10: challenges (TMT marathon/...). */
fun challengeRoutes(b: Backend) {
}
