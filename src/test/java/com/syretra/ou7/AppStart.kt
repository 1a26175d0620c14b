package com.syretra.ou7

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): the app from its launcher activity, against the backend stand-in.
 * Prints the activity it lands on and the text on its screen; the backend log is target/backend.log.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun start() {
        val activity = AppHost.follow(AppHost.launch())
        println("Activity: ${activity.javaClass.name}")
        AppHost.visibleText(activity).forEach { println("  $it") }
    }
}
