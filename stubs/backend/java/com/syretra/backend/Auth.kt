package com.syretra.backend

/** Jobs A3 to A15: sign-in, registration, hub, passcode, banners, logout. */
fun authRoutes(b: Backend) {
}
