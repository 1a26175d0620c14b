package com.syretra.backend

/** Every area's endpoints, each in its own file. */
object Routes {
    fun all(b: Backend) {
        startRoutes(b)
        authRoutes(b)
        profileRoutes(b)
        trainingRoutes(b)
        customRoutes(b)
        challengeRoutes(b)
        marathonRoutes(b)
        nutritionRoutes(b)
        musicRoutes(b)
        pushRoutes(b)
    }
}
