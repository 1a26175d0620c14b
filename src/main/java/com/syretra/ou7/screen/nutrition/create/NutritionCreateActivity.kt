/*
 * Runs a three-step creation flow as three fragments stacked in one container, and switches
 * between them by hiding and showing instead of replacing. The view model's step LiveData drives
 * navigation, and each value it emits is used as a fragment tag, so steps must be 1, 2 or 3.
 * Reaching step 3 starts program creation, and each time the activity resumes it goes back to step
 * 1.
 */
package com.syretra.ou7.screen.nutrition.create

import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.nutrition.create.first.NutritionCreateFirstFragment

class NutritionCreateActivity : BaseActivityWithViewModel<NutritionCreateViewModel>() {

    override lateinit var viewModel: NutritionCreateViewModel

    private val close: ImageView? by lazy {
        findViewById(R.id.back) as ImageView?
    }
    private val firstFragment = NutritionCreateFirstFragment()
    private val secondFragment = NutritionCreateSecondFragment()
    private val thirdFragment = NutritionCreateThirdFragment()

    /**
     * Tag of the fragment now on screen, which goToNextFragment hides before showing the next one.
     */
    private var currentFragment: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(NutritionCreateViewModel::class.java).apply {
            step.observe(this@NutritionCreateActivity, Observer {
                goToNextFragment(it)
            })
        }
        setContentView(R.layout.activity_nutrition_create)
        super.onCreate(savedInstanceState)
        // Fragments are added only on first creation, and after recreation the fragment manager
        // restores them under the same tags.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.root, firstFragment, "1").hide(secondFragment).commit()
            supportFragmentManager.beginTransaction().add(R.id.root, secondFragment, "2").hide(thirdFragment).commit()
            supportFragmentManager.beginTransaction().add(R.id.root, thirdFragment, "3").commit()
        }

        close?.setOnClickListener {
            // Result 82 is set only when the user closes the screen from the third step.
            if (currentFragment == 3) {
                setResult(82)
            }
            finish()
            overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
        }

        viewModel.getNutritionCategories()
    }

    private fun goToNextFragment(step: Int) {
        supportFragmentManager.beginTransaction()
            .hide(supportFragmentManager.findFragmentByTag(this.currentFragment.toString())!!)
            .show(supportFragmentManager.findFragmentByTag(step.toString())!!)
            .commit()
        currentFragment = step
        onStateChanged()
    }

    private fun onStateChanged(){
        if (currentFragment == 3){
            viewModel.createProgram()
        }
    }

    override fun onResume() {
        super.onResume()
        goToNextFragment(1)
    }
}
