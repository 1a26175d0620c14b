/*
 * Robolectric tests of the first run, each starting from AppHost.freshInstall: they start the
 * launcher, follow the activities it starts with AppHost.follow, and check what is on screen and
 * what was stored in App.prefs. The first test covers choosing the language; the second walks the
 * onboarding pager to the sign-in page and checks where the following launch goes.
 */
package com.syretra.ou7

import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.syretra.domain.models.Language
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.language.LanguageActivity
import com.syretra.ou7.screen.launch.LaunchActivity
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first start picks the language, then the onboarding ends on sign-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        /**
         * Reads AppHost.backend once before any test of the class runs, so whatever its getter
         * sets up is in place first; the value itself is not used.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    /**
     * Runs before every test, so no test inherits the prefs or screens of the one before it.
     */
    @Before fun fresh() = AppHost.freshInstall()

    @Test
    fun firstStartPicksTheLanguageAndRestartsTheLaunch() {
        val language = AppHost.follow(AppHost.launch())
        assertTrue(language is LanguageActivity)
        assertTrue("Choose your language" in AppHost.visibleText(language))

        language.findViewById<android.view.View>(R.id.language_eng_button).performClick()
        language.findViewById<Button>(R.id.continue_button).performClick()

        // The English button and then continue are what store Language.EN; the language screen
        // then starts the launch again, which follow picks up below.
        assertEquals(Language.EN, App.prefs.language)
        val next = AppHost.follow(language)
        assertTrue(next is LaunchActivity)
        assertTrue(AppHost.visibleText(next).contains(next.getString(R.string.launch_title1)))
    }

    @Test
    fun onboardingEndsOnSignInAndTheNextStartGoesToIt() {
        // With a language already stored, the launcher goes straight to LaunchActivity; the cast
        // below fails if it shows the language screen instead.
        App.prefs.language = Language.EN
        val launch = AppHost.follow(AppHost.launch()) as LaunchActivity
        val pager = launch.findViewById<ViewPager>(R.id.viewPager)
        val next = launch.findViewById<Button>(R.id.next)
        assertTrue(App.prefs.isFirstStart)

        // Two taps move the pager from page 0 to page 2, the sign-in page; settle lets pending
        // work finish before the checks.
        next.performClick(); next.performClick()
        AppHost.settle()
        assertEquals(2, pager.currentItem)
        assertTrue(launch.supportFragmentManager.fragments.any { it is AuthGoogleFragment })
        assertFalse(next.isShown)
        // Reaching the sign-in page clears isFirstStart, which is why the next launch opens
        // AuthGoogleActivity directly.
        assertFalse(App.prefs.isFirstStart)

        assertTrue(AppHost.follow(AppHost.launch()) is AuthGoogleActivity)
    }
}
