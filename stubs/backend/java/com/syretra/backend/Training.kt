package com.syretra.backend

/** Jobs C1 to C10: training home, categories, trainings, video workouts, programs. */
fun trainingRoutes(b: Backend) {
}
