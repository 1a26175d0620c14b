/*
 * First step of creating a nutrition plan. The user picks a goal and a category, each choice is
 * written into the nutritionCreate object of the NutritionCreateViewModel, and the flow moves on
 * through setNextStep. bind gets that view model scoped to the host activity. It rebuilds the goal
 * list whenever step emits and the category list whenever categories emits, then wires the views.
 * Each list has a NutritionSelectionAdapter whose click callback clears every isActive flag, marks
 * the item whose id matches the clicked type and refreshes the list. onResume fills the avatar
 * initials and image from App.prefs.user.
 */
package com.syretra.ou7.screen.nutrition.create.first

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.nutrition.create.NutritionCreateViewModel
import com.syretra.ou7.screen.nutrition.create.first.list.NutritionSelectionAdapter
import com.syretra.ou7.screen.nutrition.create.first.list.NutritionSelectionItem
import com.syretra.ou7.screen.nutrition.create.first.list.OnSelectionClickListener
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.utils.addImageToView

class NutritionCreateFirstFragment : BaseFragment<NutritionCreateViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_nutrition_create_first

    override lateinit var viewModel: NutritionCreateViewModel


    private var recyclerGoals: RecyclerView? = null
    private var recyclerCategories: RecyclerView? = null
    /**
     * Goal id written into nutritionCreate when next is pressed and no type is stored yet. It
     * starts at 1, matching the goal item that begins active, and goal clicks update it.
     */
    private var nutritionCreateType: Int = 1

    private var userAvatarContainer: CardView? = null
    private var userAvatarName: TextView? = null
    private var userAvatar: ImageView? = null
    private var nutritionCategoriesAdapter: NutritionSelectionAdapter? = null
    private var nutritionGoalsAdapter: NutritionSelectionAdapter? = null
    private var step: TextView? = null
    private var next: Button? = null
    /**
     * Built lazily so that context is read when the list is first used, with an empty label if
     * context is null. Ids run 1, 3, 2 in display order, and clicks look items up by id, so ids
     * must stay unique.
     */
    private val nutritionGoalsList: List<NutritionSelectionItem> by lazy {
        mutableListOf(
            NutritionSelectionItem(1, context?.getString(R.string.lose_weight) ?: "", true),
            NutritionSelectionItem(3, context?.getString(R.string.balance) ?: "", false),
            NutritionSelectionItem(2, context?.getString(R.string.to_gain_weight) ?: "", false)
        )
    }
    private var nutritionCategoriesList: List<NutritionSelectionItem> = ArrayList()

    override fun bind() {
        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(NutritionCreateViewModel::class.java)
            // Any step emission rebuilds the goal adapter over the same list object, so the
            // isActive flags set by earlier clicks carry over.
            viewModel.step.observe(viewLifecycleOwner, Observer { initGoals() })
            viewModel.categories.observe(viewLifecycleOwner, Observer { categories ->
                nutritionCategoriesList = categories.map { it.toSelection() }.toMutableList()
                initCategories()
            })
        }

        recyclerGoals = view?.findViewById(R.id.recycler_goals)
        recyclerCategories = view?.findViewById(R.id.recycler_categories)
        next = view?.findViewById(R.id.next)
        next?.setOnClickListener {
            // A type that is already stored is kept; otherwise the local goal id is copied in
            // before the check below.
            if (viewModel.nutritionCreate.type == null) {
                viewModel.nutritionCreate.type = nutritionCreateType
            }
            if (viewModel.nutritionCreate.type == null) {
                activity?.let {
                    alertDialog(
                        it,
                        getString(R.string.choose_nutrition_type),
                        getString(R.string.ok)
                    )
                }
            } else {
                viewModel.setNextStep()
            }
        }
        userAvatarContainer = view?.findViewById(R.id.user_avatar_container)
        userAvatarContainer?.setOnClickListener { openProfileActivity() }
        userAvatarName = view?.findViewById(R.id.user_avatar_name)
        userAvatar = view?.findViewById(R.id.user_avatar)
        step = view?.findViewById(R.id.step)
        // This screen always labels itself as step 1.
        step?.text = getString(R.string.step_capital_whit_num, 1)
    }

    private fun initGoals() {
        val adapter = NutritionSelectionAdapter(object : OnSelectionClickListener {
            override fun onNutritionClick(type: Int) {
                nutritionCreateType = type
                viewModel.nutritionCreate.type = type
                nutritionGoalsList.forEach { it.isActive = false }
                nutritionGoalsList.first { it.id == type }.isActive = true
                nutritionGoalsAdapter?.notifyDataSetChanged()
            }
        })
        adapter.itemList = nutritionGoalsList
        recyclerGoals?.adapter = adapter
        nutritionGoalsAdapter = adapter

    }
    private fun initCategories() {
        val adapter = NutritionSelectionAdapter(object : OnSelectionClickListener {
            override fun onNutritionClick(type: Int) {
                viewModel.nutritionCreate.categoryId = type
                nutritionCategoriesList.forEach { it.isActive = false }
                nutritionCategoriesList.first { it.id == type }.isActive = true
                nutritionCategoriesAdapter?.notifyDataSetChanged()
            }
        })
        // Preselecting the first category and storing its id means categoryId is set even if the
        // user never taps a category. first() throws on an empty list.
        nutritionCategoriesList.first().isActive = true
        viewModel.nutritionCreate.categoryId = nutritionCategoriesList.first().id
        adapter.itemList = nutritionCategoriesList
        recyclerCategories?.adapter = adapter
        nutritionCategoriesAdapter = adapter

    }

    override fun onResume() {
        super.onResume()
        userAvatar?.let {
            // Initials are the first characters of name and surname, so name "Xy" and surname "Zw"
            // give "XZ". A missing part adds nothing.
            userAvatarName?.text = "${App.prefs.user?.name?.firstOrNull() ?: ""}${App.prefs.user?.surname?.firstOrNull() ?: ""}"
            // The image is loaded and shown only when an avatar value exists; otherwise the view
            // is hidden.
            it.visibility = if (App.prefs.user?.avatar != null) {
                addImageToView(App.prefs.user?.avatar, it)
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun openProfileActivity() {
        startActivity(Intent(activity, ProfileActivity::class.java))
        // Runs right after startActivity so that these animations replace the default transition
        // for the profile screen.
        activity?.overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_for_previous
        )
    }
}
