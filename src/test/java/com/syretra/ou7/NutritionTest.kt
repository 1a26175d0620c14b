/*
 * Robolectric tests drive the app's stories, nutrition program and news screens the way a user
 * would, against the shared AppHost backend. Each test checks what the screens show and what
 * reached the server log or the stored preferences. Every test starts from a fresh install with
 * the push device set up, signs in, then reaches its screen through the hub, a push tap or the
 * Activity card. Small helpers (see, tapText, toRow, tapStory) wait, tap and scroll like a finger,
 * and each tap is followed by AppHost.settle() before the next check. ShadowChoreographer's pause
 * is static, so a test that pauses it must unpause it again.
 */
package com.syretra.ou7

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.momentz.StoriesActivity
import com.syretra.ou7.screen.news.NewsListFragment
import com.syretra.ou7.screen.news.item.NewsItemActivity
import com.syretra.ou7.screen.nutrition.create.NutritionCreateActivity
import com.syretra.ou7.screen.nutrition.end.NutritionEndProgramDialog
import com.syretra.ou7.screen.nutrition.main.NutritionMainActivity
import com.syretra.ou7.screen.nutrition.main.NutritionMainViewModel
import com.syretra.ou7.screen.nutrition.meal.NutritionDayMealActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Stories, the nutrition program, news. */
@RunWith(RobolectricTestRunner::class)
class NutritionTest {
    companion object {
        /**
         * Reads AppHost.backend once before any test in the class runs, so the backend exists
         * before the first fresh install and sign-in.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    /**
     * Each test begins from the state freshInstall leaves, with the push device registered again
     * through Fcm.device().
     */
    @Before fun fresh() { AppHost.freshInstall(); Fcm.device() }

    /**
     * Opens the hub and switches its bottom navigation to the news tab. The settle lets the tab's
     * fragment attach before callers look it up by type.
     */
    private fun newsTab(): MainActivity {
        val main = hub()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_news
        AppHost.settle()
        return main
    }

    // The feed's end is out of sight until the user scrolls.
    @Test
    fun newsFeedPagesAndTakesLiveInserts() {
        // The signed-in user's server record is kept so the test can later wait for its device_id
        // field.
        val user = AppHost.signIn()
        App.prefs.fireBaseToken = "fcm-1"
        // The editors published eight more: with the seed's three, the feed is two pages of ten.
        repeat(8) { backendPost("admin/news", """{"name":"Digest $it","uri":"digest-$it","image":"media/n.jpg","body":[]}""") }
        // Worked count: the first load must stop at 10 of the 11 articles, and only a scroll to
        // the end brings in the 11th. The asserts below check this as 10, then 11.
        val main = newsTab()
        val list = main.supportFragmentManager.fragments.first { it is NewsListFragment }.requireView().findViewById<RecyclerView>(R.id.root)
        // Waiting for any "Digest " row proves the first page has arrived; only then is the
        // adapter count meaningful.
        assertTrue(AppHost.waitFor { AppHost.visibleText(main).any { it.startsWith("Digest ") } })
        AppHost.settle()
        assertEquals(10, list.adapter!!.itemCount)
        // Scrolled to its end, the feed loads the next page.
        assertTrue(AppHost.waitFor { list.scrollToPosition(list.adapter!!.itemCount - 1); "Sleep and recovery" in AppHost.visibleText(main) })
        // The scroll runs inside waitFor, so it repeats until the last seeded article appears,
        // because the next page arrives some time after the first scroll.
        assertEquals(11, list.adapter!!.itemCount)

        // Published while the feed is open: the socket's alert puts it on top, with no badge.
        assertTrue(AppHost.waitFor { user.fields["device_id"] != null } && socketJoined())
        backendPost("admin/news", """{"name":"Rest days matter","uri":"rest-days","image":"media/n.jpg","body":[]}""")
        // Scrolling back to position 0 on each try lets the check read the first row's name view.
        // The new article must take that row without a manual refresh.
        assertTrue(AppHost.waitFor { list.scrollToPosition(0); list.layoutManager!!.findViewByPosition(0)?.findViewById<TextView>(R.id.name)?.text == "Rest days matter" })
        // The 11 loaded rows plus the inserted one make 12, so the insert adds exactly one row and
        // does not reload or duplicate a page.
        assertEquals(12, list.adapter!!.itemCount)
        // An empty badge shows that an article arriving while the feed is open is not also counted
        // as unread news.
        assertTrue(App.prefs.newNewsBadge.isEmpty())
    }

    @Test
    fun articleIsReadLikedAndShared() {
        AppHost.signIn()
        val main = newsTab()
        val list = main.supportFragmentManager.fragments.first { it is NewsListFragment }.requireView().findViewById<RecyclerView>(R.id.root)
        // At least the three seeded articles must be bound before one is tapped by its title.
        assertTrue(AppHost.waitFor { (list.adapter?.itemCount ?: 0) >= 3 })
        tapText(main, "Ten thousand steps: where the number comes from")
        // next(main) is cast to the article screen, so a tap that opened anything else fails here.
        val article = next(main) as NewsItemActivity
        see(article, "The number came from a pedometer advert in 1965.")

        // The like and share buttons are in the article's last row, which a phone-sized layout
        // only creates after scrolling to it.
        toRow(article)
        assertTrue(tapId(article, R.id.like_it))
        // The like must reach the server with a 200 before the second tap is tried. The settle
        // then redraws the row from the answer.
        assertTrue(AppHost.waitFor { "PUT ntp.fitness-app.example/api/client/v13/news/1/like -> 200" in logSince() })
        AppHost.settle()
        toRow(article)
        // After a successful like the heart can no longer be tapped, so the same tap now fails.
        assertFalse(tapId(article, R.id.like_it))

        assertTrue(tapId(article, R.id.share))
        // Sharing starts an ACTION_SEND activity whose text extra is the article's uri, not its
        // title.
        val shared = shadowOf(article).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("ten-thousand-steps", shared.getStringExtra(Intent.EXTRA_TEXT))
        // The server log must also count one share for article 1.
        assertTrue(AppHost.waitFor { "news 1 shared 1" in logSince() })

        // Opened again from the feed, the server's like state hides the heart.
        article.finish()
        // Reopening builds a new article screen, so a hidden heart there can only come from the
        // like state the server returns, not from the first screen's tap.
        tapText(main, "Ten thousand steps: where the number comes from")
        val again = next(main)
        see(again, "The number came from a pedometer advert in 1965.")
        toRow(again)
        assertFalse(tapId(again, R.id.like_it))
    }

    /** The user scrolls the screen's list [id] to its row [position], the last if null (a phone screen shows the first rows only). */
    private fun toRow(activity: Activity, position: Int? = null, id: Int = R.id.root) {
        // rowShown with a null position scrolls to the last row. The settle lets the newly bound
        // row's views be found by id.
        assertTrue(AppHost.rowShown(activity.findViewById(id), position))
        AppHost.settle()
    }

    /** Waits until [activity] shows all of [texts]. */
    private fun see(activity: Activity, vararg texts: String) {
        // waitFor keeps re-reading the visible texts until all are present or it gives up. The
        // assert message then lists what was on screen.
        val shown = AppHost.waitFor { AppHost.visibleText(activity).containsAll(texts.toList()) }
        assertTrue("${texts.toList()} not in ${AppHost.visibleText(activity)}", shown)
    }

    /** Taps the view showing [text], as a finger on it would: its first clickable ancestor. */
    private fun tapText(activity: Activity, text: String) {
        var v: View? = null
        // A depth-first search from the window root picks the first shown TextView whose whole
        // text equals the argument. Hidden views are skipped even when their text matches.
        fun walk(x: View) { if (v == null) { if (x is TextView && x.text.toString() == text && x.isShown) v = x; if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i)) } }
        walk(activity.window.decorView)
        // The climb stops at the first view with a click listener. If none exists up to the root,
        // the parent is no longer a View, v becomes null and the next line throws, failing the
        // test.
        while (v != null && !v!!.hasOnClickListeners()) v = v!!.parent as? View
        v!!.performClick()
        AppHost.settle()
    }

    /** The Activity tab's nutrition card: create, then the three stories to the program form. */
    private fun storiesFromTheCard(paused: Boolean = true): StoriesActivity {
        val main = hub()
        // The card is the list's sixth section: the user scrolls down to it.
        val list = main.findViewById<RecyclerView>(R.id.list_root)
        // Scrolling to position 5 and tapping create are retried together until the create button
        // exists and takes the tap.
        assertTrue(AppHost.waitFor { list.scrollToPosition(5); tapId(main, R.id.create) })
        // Paused, the pages wait for the user's taps; else the host draws all their frames at once.
        ShadowChoreographer.setPaused(paused)
        // The choreographer is left in the state the caller chose. A caller that keeps the default
        // pause must unpause it itself, as the stories test does at its end.
        return next(main) as StoriesActivity
    }

    /** The user taps the right of a story: the next one (after the last, the program form). */
    private fun tapStory(stories: StoriesActivity) {
        // The story view is read as the container's child at index 0, and a single ACTION_UP on it
        // counts as a tap.
        val momentz = stories.findViewById<ViewGroup>(R.id.container).getChildAt(0)
        val t = SystemClock.uptimeMillis()
        // x is 90% of the width, which is the right side. On a view not yet laid out, with width
        // 0, the floor of 3 still gives x = 2.7.
        momentz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, maxOf(momentz.width, 3) * 0.9f, 10f, 0))
        AppHost.settle()
    }

    /**
     * Pulls started-for-result intents one by one until it reaches the program form's intent. If
     * the queue runs dry, generateSequence ends on null and first throws, failing the caller.
     */
    private fun formIntent(stories: StoriesActivity): Intent =
        generateSequence { shadowOf(stories).nextStartedActivityForResult?.intent }.first { it.component?.className == NutritionCreateActivity::class.java.name }

    private fun programForm(): NutritionCreateActivity {
        // Unpaused, the stories play through by themselves, so the form intent is already queued
        // when formIntent reads it.
        val stories = storiesFromTheCard(paused = false)
        // The form is started directly from that recorded intent, not through the stories screen.
        return AppHost.start(formIntent(stories)) as NutritionCreateActivity
    }

    /** A user whose program was made earlier; its plan opens from the nutrition push or the Activity card's show. */
    private fun planScreen(fromCard: Boolean = false): NutritionMainActivity {
        // The program is created on the server with the stored token before the plan opens, so
        // both entry paths find an existing program.
        AppHost.signIn()
        backendPost("api/client/v13/nutrition", """{"type":1,"sex":1,"weight":70,"height":175,"admission_interval":10800,"category_id":1,"first_meal":28800}""", App.prefs.token)
        val plan = if (fromCard) {
            val main = hub()
            val list = main.findViewById<RecyclerView>(R.id.list_root)
            // The same sixth row now offers the show button. Scroll and tap are retried until it
            // takes the tap.
            assertTrue(AppHost.waitFor { list.scrollToPosition(5); tapId(main, R.id.show) })
            next(main) as NutritionMainActivity
        } else {
            // The push title is what Fcm.tap looks up, and the last activity it returns must be
            // the plan.
            Fcm.push("type" to "nutrition", "title" to "Lunch time")
            Fcm.tap("Lunch time").last() as NutritionMainActivity
        }
        // Seeing this meal marks the plan as loaded before the test goes on.
        see(plan, "Chicken plov")
        return plan
    }

    @Test
    fun storiesFromTheActivityCardLeadToTheProgramForm() {
        AppHost.signIn()
        val stories = storiesFromTheCard()
        // Opening the stories logs a button event whose JSON carries "type":1; it is awaited
        // before the pages are checked.
        assertTrue(AppHost.waitFor { logSince().any { it.startsWith("button log: ") && "\"type\":1" in it } })
        assertTrue(AppHost.visibleText(stories).toString(), "Nutrition first title" in AppHost.visibleText(stories))
        tapStory(stories)
        // The second page's title is personalised with the signed-in user's first name.
        assertTrue(AppHost.visibleText(stories).toString(), AppHost.visibleText(stories).any { it == "Aziz, we will plan your meals" })
        tapStory(stories)
        assertTrue("Nutrition third title" in AppHost.visibleText(stories))
        tapStory(stories)
        // After the third page, one more tap must have queued a start of the program form.
        formIntent(stories)
        // Unpausing here undoes the default pause that storiesFromTheCard set, because that state
        // is static.
        ShadowChoreographer.setPaused(false)
    }

    @Test
    fun programIsCreatedInThreeSteps() {
        val user = AppHost.signIn()
        // A registered user: the stored user carries the profile's settings.
        user.fields["settings"] = mapOf("sex" to 1, "height" to 165, "weight" to 58, "activity" to 1)
        // The user is round-tripped through the backend's JSON and Gson into the app's User model,
        // the same shape the sign-in reply would have stored.
        App.prefs.user = AppHost.backend.gson.fromJson(AppHost.backend.gson.toJson(AppHost.backend.state.userJson(user)), com.syretra.ou7.models.user.User::class.java)
        val form = programForm()
        see(form, "Vegetarian")
        // Goal and diet are picked by their visible labels on the first step, whose fragment has
        // tag "1".
        tapText(form, "To gain weight")
        tapText(form, "Vegetarian")
        form.supportFragmentManager.findFragmentByTag("1")!!.requireView().findViewById<View>(R.id.next).performClick()
        // The 800 ms wait lets the second step's fragment, tag "2", replace the first before its
        // views are read.
        AppHost.waitFor(800)
        val second = form.supportFragmentManager.findFragmentByTag("2")!!.requireView()
        second.findViewById<EditText>(R.id.user_weight).setText("72")
        second.findViewById<EditText>(R.id.user_height).setText("180")
        // The man button supplies sex 0, replacing the stored 1.
        second.findViewById<View>(R.id.man_button).performClick()
        second.findViewById<View>(R.id.next).performClick()

        // Creating the program allows up to 20 s before the form must be finishing.
        assertTrue(AppHost.waitFor(20_000) { form.isFinishing })
        assertEquals(82, shadowOf(form).resultCode)
        // Worked values: stored sex 1, height 165 and weight 58 become 0, 180 and 72 from the
        // form, while activity 1, which is not on the form, is kept.
        assertEquals(mapOf("sex" to 0, "height" to 180, "weight" to 72, "activity" to 1), user.fields["settings"])
        // The stored preferences user is updated too, not only the server record.
        assertEquals(72, App.prefs.user?.settings?.weight)
        val plan = next(form)
        // The plan opened after the form shows the chosen vegetarian diet with 2600 kcal.
        see(plan, "Vegetarian", "2600 kcal", "Lentil soup")
    }

    @Test
    fun weeklyPlanShowsTheDaysMeals() {
        val plan = planScreen(fromCard = true)
        // The card path lands on the same plan screen, here showing the classic diet with 1600
        // kcal and the day's meals.
        see(plan, "Classic", "1600 kcal", "Oatmeal with berries", "Apple")
    }

    @Test
    fun mealIsViewedAndLiked() {
        val plan = planScreen()
        tapText(plan, "Oatmeal with berries")
        // toRow with no position goes down to the recipe at the bottom; toRow(meal, 1) goes back
        // up to the ingredient row.
        val meal = next(plan) as NutritionDayMealActivity
        // The recipe is below the ingredients: the user scrolls down to it and back.
        toRow(meal)
        see(meal, "Boil the oats in milk for 5 minutes.")
        toRow(meal, 1)
        see(meal, "Oats", "60 g")
        assertTrue(tapId(meal, R.id.add))
        // One add tap takes the oats from 60 g to 120 g and the meal's total to 700 kcal, so both
        // texts are waited for.
        assertTrue(AppHost.waitFor { "120 g" in AppHost.visibleText(meal) && "700 kcal" in AppHost.visibleText(meal) })

        toRow(meal)
        assertTrue(tapId(meal, R.id.like_it))
        assertTrue(AppHost.waitFor { "POST ntp.fitness-app.example/api/client/v13/nutrition/like -> 200" in logSince() })
        AppHost.settle()
        // The liked meal is shown again with its one kcal row.
        assertEquals(1, meal.viewModel.mael.value!!.nutritionalValue!!.count { it.title == meal.getString(R.string.kcal) })
        toRow(meal)
        assertFalse(tapId(meal, R.id.like_it))
        // The liked meal screen has set this result code. Handing it to the plan with
        // receiveResult acts like returning there, after which the plan's view model must mark the
        // meal liked.
        assertEquals(23459, shadowOf(meal).resultCode)
        shadowOf(plan).receiveResult(meal.intent, 23459, shadowOf(meal).resultIntent)
        val vm = androidx.lifecycle.ViewModelProvider(plan)[NutritionMainViewModel::class.java]
        assertTrue(vm.maelList.value!!.first { it.name == "Oatmeal with berries" }.liked)
    }

    @Test
    fun shoppingListsForTheDayAndTheWeek() {
        val plan = planScreen()
        // The day and week buttons are in the plan list's last row, which the scroll brings into
        // layout.
        toRow(plan, id = R.id.list_root)
        assertTrue(tapId(plan, R.id.day))
        val day = next(plan)
        see(day, "Day foods", "Oats", "Rice", "100 g", "Apple")
        assertTrue(tapId(plan, R.id.week))
        val week = next(plan)
        // Worked: the day lists 100 g of rice and the week lists 700 g, seven times as much; the
        // apple line reads 7 pcs.
        see(week, "Week foods", "Rice", "700 g", "7 pcs")
    }

    @Test
    fun endingTheProgramDeletesItAndOpensTheForm() {
        val plan = planScreen()
        // The settings button opens the end-program dialog, which is then found by type among the
        // plan's fragments.
        assertTrue(tapId(plan, R.id.setting))
        AppHost.settle()
        val dialog = plan.supportFragmentManager.fragments.first { it is NutritionEndProgramDialog } as NutritionEndProgramDialog
        dialog.requireView().findViewById<View>(R.id.complete).performClick()
        // Completing the dialog must finish the plan with result 81, send DELETE for the program,
        // and start the creation form.
        assertTrue(AppHost.waitFor { plan.isFinishing })
        assertEquals(81, shadowOf(plan).resultCode)
        assertTrue("DELETE ntp.fitness-app.example/api/client/v13/nutrition -> 200" in logSince())
        assertTrue(next(plan) is NutritionCreateActivity)
    }
}
