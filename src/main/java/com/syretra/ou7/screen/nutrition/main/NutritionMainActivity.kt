/*
 * Shows the user's current nutrition program as a vertical list under a collapsing header that
 * holds the date and the user's initials or avatar. The adapter takes its program, days and meals
 * from the view model's LiveData. List clicks come back through the listener interfaces this
 * activity implements. Day selection and ending the program go to the view model, while meal and
 * shopping clicks open other screens with JSON strings the view model builds. When the view model
 * reports the program deleted, the screen opens program creation, sets result 81 and closes, and a
 * liked meal is reported back through onActivityResult.
 */
package com.syretra.ou7.screen.nutrition.main

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.nutrition.create.NutritionCreateActivity
import com.syretra.ou7.screen.nutrition.end.NutritionEndProgramDialog
import com.syretra.ou7.screen.nutrition.end.NutritionEndProgramListener
import com.syretra.ou7.screen.nutrition.food_purchase.NutritionDayFoodPurchaseActivity
import com.syretra.ou7.screen.nutrition.main.adapter.NutritionMainAdapter
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnDayClickListener
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnDayFoodPurchaseClickListener
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnMealClickListener
import com.syretra.ou7.screen.nutrition.meal.NutritionDayMealActivity
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class NutritionMainActivity : BaseActivityWithViewModel<NutritionMainViewModel>(),
    OnDayClickListener,
    OnMealClickListener, OnDayFoodPurchaseClickListener, NutritionEndProgramListener {

    private var bgImage: ImageView? = null
    private var setting: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var rootAdapter: NutritionMainAdapter? = null
    private var rootList: RecyclerView? = null
    private var userAvatarName: TextView? = null
    private var userAvatar: ImageView? = null
    private var userAvatarContainer: CardView? = null
    private var dateText: TextView? = null
    private var close:ImageView?=null
    /**
     * Replaced in onCreate by a Calendar built with a fixed GMT+5 zone before anything is shown.
     */
    private var today = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps())).time
    /**
     * Renders day, full month name in the app language, and four-digit year, for the header date
     * text.
     */
    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))

    override lateinit var viewModel: NutritionMainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model must exist before the observers below are attached. They use safe calls
        // on rootAdapter, and LiveData delivers values only once the activity is started, which is
        // after onCreate has created the adapter.
        viewModel = ViewModelProvider(this).get(NutritionMainViewModel::class.java)
        viewModel.nutritionProgram.observe(this, {
            rootAdapter?.nutritionProgram = it
        })
        viewModel.dayList.observe(this, {
            // toMutableList hands the adapter a new list instead of the LiveData's own instance.
            rootAdapter?.listDays = it.toMutableList()
        })
        viewModel.maelList.observe(this, {
            rootAdapter?.listMeal = it.toMutableList()
        })

        viewModel.isDeleted.observe(this){
            if(it){
                openCreateNutritionProgram()
                // Result code 81 is set before finish so it reaches whichever screen started this
                // one.
                setResult(81)
                finish()
                overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_for_previous)
            }
        }
        setContentView(R.layout.activity_nutrition_main)
        super.onCreate(savedInstanceState)

        // The screen width in pixels is measured once here and handed to the adapter for its own
        // layout sizing.
        val displayMetrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        rootAdapter = NutritionMainAdapter(this, this, this, width)

        // Change animations are switched off below so rows whose data changes are rebound in place
        // without the default cross-fade.
        rootList = findViewById(R.id.list_root)
        (rootList?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rootList?.apply {
            layoutManager =
                LinearLayoutManager(this@NutritionMainActivity, RecyclerView.VERTICAL, false)
            adapter = rootAdapter
            enforceSingleScrollDirection()
        }

        userAvatarContainer = findViewById(R.id.user_avatar_container)
        userAvatarContainer?.setOnClickListener {
            openProfileActivity()
        }
        userAvatarName = findViewById(R.id.user_avatar_name)
        userAvatar = findViewById(R.id.user_avatar)
        dateText = findViewById(R.id.date)
        today = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(),getLanguageCodeAllCaps())).time
        dateText?.text= formatter.format(today)
        close = findViewById(R.id.back)
        close?.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)

        }
        bgImage = findViewById(R.id.bg_image)
        setting = findViewById(R.id.setting)
        setting?.setOnClickListener {
            val fragment = NutritionEndProgramDialog()
            fragment.listener = this
            fragment.show(supportFragmentManager, fragment.tag)
        }
        // The verticalOffset runs from 0 when expanded to minus totalScrollRange when fully
        // collapsed, so alpha goes from 1 to 0. For example, with a range of 400 and an offset of
        // -100 the alpha is 1 - 0.25 = 0.75.
        appBarLayout = findViewById(R.id.app_bar)
        // Fade the header background out as the app bar collapses
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            bgImage?.alpha = 1 + (verticalOffset.toFloat()/(appBarLayout?.totalScrollRange?:1))
        })
        // Initials are the first character of the stored name plus the first of the surname, and a
        // missing part contributes an empty string. For example, a name beginning with A and no
        // surname gives "A". The avatar image is loaded only when one is stored, otherwise the
        // view is hidden.
        val avatarView = userAvatar
        if (avatarView != null) {
            userAvatarName?.text = ((App.prefs.user?.name?.firstOrNull()
                ?: "").toString() + (App.prefs.user?.surname?.firstOrNull() ?: ""))
            avatarView.visibility =
                if (App.prefs.user?.avatar == null) {
                    View.GONE
                } else {
                    addImageToView(App.prefs.user?.avatar, avatarView)
                    View.VISIBLE
                }
        }
        // The first-day dialog appears only when the launcher passed extra_first as true. The flag
        // is then cleared on this intent, so later reads of it in this instance see false.
        if (intent.getBooleanExtra("extra_first", false)) {
            val fragment = NutritionProgramFirstDayDialog()
            fragment.show(supportFragmentManager, fragment.tag)
            intent.putExtra("extra_first", false)
        }
        // The plan is requested last, after every observer is registered and the views are bound.
        viewModel.getNutritionPlan()
    }

    /**
     * Repeats the header fill from onCreate so initials and avatar read again from App.prefs
     * whenever the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        val avatarView = userAvatar
        if (avatarView != null) {
            userAvatarName?.text = ((App.prefs.user?.name?.firstOrNull()
                ?: "").toString() + (App.prefs.user?.surname?.firstOrNull() ?: ""))
            avatarView.visibility =
                if (App.prefs.user?.avatar == null) {
                    View.GONE
                } else {
                    addImageToView(App.prefs.user?.avatar, avatarView)
                    View.VISIBLE
                }
        }
    }

    private fun openCreateNutritionProgram() {
        val intent = Intent(this, NutritionCreateActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_for_previous)
    }

    private fun openProfileActivity() {
        val intent = Intent(this, ProfileActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * The ingredient list travels as a JSON string. extra_name carries a string resource id, not
     * the text itself, so the receiving screen must resolve it.
     */
    override fun onDayFoodPurchaseClick() {
        val intent = Intent(this, NutritionDayFoodPurchaseActivity::class.java)
        val productsJson = viewModel.getDayIngredientsGson()
        intent.putExtra("extra_list", productsJson)
        intent.putExtra("extra_name", R.string.day_foods)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onWeekFoodPurchaseClick() {
        val intent = Intent(this, NutritionDayFoodPurchaseActivity::class.java)
        val productsJson = viewModel.getWeekIngredientsGson()
        intent.putExtra("extra_list", productsJson)
        intent.putExtra("extra_name", R.string.week_foods)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * The meal id is read from the currently loaded meal list at this position and is null when no
     * list has arrived. The position is sent along so the result can name the meal again.
     */
    override fun onMealClick(position: Int) {
        val intent = Intent(this, NutritionDayMealActivity::class.java)
        intent.putExtra("extra_id", viewModel.maelList.value?.get(position)?.id as Serializable?)
        intent.putExtra("extra_meal", viewModel.getSelectedMealGson(position))
        intent.putExtra("extra_position", position)
        startActivityForResult(intent, 23458)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onDayClick(position: Int) {
        viewModel.onDayClick(position)
    }

    override fun endProgram() {
        viewModel.endProgram()
    }

    /**
     * Only request 23458 answered with result code 23459 counts as a like. A missing data intent
     * or missing extra falls back to -1, and mealLiked is called only for a real position.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 23458) {
            if (resultCode == 23459) {
                val position = data?.getIntExtra("extra_position", -1) ?: -1
                if (position != -1) {
                    viewModel.mealLiked(position)
                }
            }
        }
    }
}
