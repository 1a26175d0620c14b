/*
 * Hosts one marathon and swaps in a preview fragment or a started fragment, depending on the date
 * type of each marathon the view model publishes. A finished marathon with an unseen
 * congratulation first opens a separate congratulation activity and reports it as viewed. Loading
 * is started by id, taken from a deep link query parameter or from an intent extra, and onRetry
 * reloads by id the same way. Custom slide animations are applied when the screen opens child
 * screens and when it finishes.
 */
package com.syretra.ou7.screen.challenge.marathon.item

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.challenge.marathon.item.congratulation.MarathonItemCongratulationActivity
import com.syretra.ou7.screen.challenge.marathon.item.preview.MarathonPreviewFragment
import com.syretra.ou7.screen.challenge.marathon.item.started.MarathonStartedFragment

class MarathonItemActivity : BaseActivityWithBannerViewModel<MarathonItemViewModel>() {

  override lateinit var viewModel: MarathonItemViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    setContentView(R.layout.activity_challenge_item_v2)
    viewModel = ViewModelProvider(this).get(MarathonItemViewModel::class.java)
    viewModel.marathon.observe(this, Observer {

      val item = it
      // Running marathons, up to their end date or end time, get the started fragment; marathons
      // that have not begun get the preview.
      when (it.getDateType()) {
        MarathonDateType.UNTIL_END,
        MarathonDateType.UNTIL_END_TIME -> {
          openMarathonStarted(item)
        }
        MarathonDateType.UNTIL_START,
        MarathonDateType.UNTIL_START_TIME -> {
          openMarathonPreview(item)
        }
        // For a finished marathon, an unseen congratulation is shown before the started fragment,
        // and the started fragment is opened in every case.
        MarathonDateType.COMPLETED -> {
          it.congratulations?.let {
            if (!it.hasSawBanner) {
              // Copies the marathon's reward type into the prize before it is serialized, so the
              // congratulation screen receives it.
              item.congratulations?.rewardType = item.rewardType
              openMarathonItemCongratulationActivity(item.congratulations!!)
              item.id?.toInt()?.let { id ->
                viewModel.congratulationsViewed(
                  id
                )
              }
            }
          }
          item.id?.toInt()?.let { id ->
            viewModel.congratulationsViewed(
              id
            )
          }
          openMarathonStarted(item)
        }
      }
    })
    // viewModel is assigned and observed before super.onCreate, so it is already set when the base
    // class's onCreate runs.
    super.onCreate(savedInstanceState)
    initVereToGo()
  }

  fun openMarathonItemCongratulationActivity(
    prize: MarathonUserPrize
  ) {
    val intent = Intent(this, MarathonItemCongratulationActivity::class.java)
    // The prize travels as a JSON string under "extra_prize", and the receiving activity must
    // parse it back into the same model.
    intent.putExtra(
      "extra_prize",
      Gson().toJson(prize)
    )
    startActivity(intent)
    overridePendingTransition(
      R.anim.slide_in_up,
      R.anim.slide_out_for_previous
    )
  }

  fun openMarathonStarted(marathon: MarathonV2) {
    // Skips the add when the root container already holds this fragment, since the observer can
    // fire again with new data.
    if (supportFragmentManager.findFragmentById(R.id.root) is MarathonStartedFragment) return
    MarathonStartedFragment.newInstance().addFragment(supportFragmentManager, R.id.root)
  }

  fun openMarathonPreview(marathon: MarathonV2) {
    if (supportFragmentManager.findFragmentById(R.id.root) is MarathonPreviewFragment) return
    MarathonPreviewFragment.newInstance().addFragment(supportFragmentManager, R.id.root)
  }

  override fun onBackPressed() {
    // finish is called after the default back handling, and the override below adds the closing
    // animation.
    super.onBackPressed()
    finish()
  }

  // Loads the marathon either from the deep link parameter or from the intent extras
  private fun initVereToGo() {
    if (intent.data != null) {
      // Stays -1 when the query parameter is absent, and the load is then requested with -1. A
      // non-numeric value such as "12a" throws before getFullMarathon, so no load starts at all.
      var _id = -1
      try {
        intent.data?.let {
          it.getQueryParameter(App.const.TOURNAMENT_ID)
            ?.let { id -> _id = id.toInt() }
        }
        viewModel.getFullMarathon(_id)
      } catch (e: NumberFormatException) {
      }
    } else {
      val _type = "tournament"
      // -1 means no id extra was passed. Push tracking runs for the push types: "marathon" (FCM)
      // and "tournament" (MainActivity), reported as type "tournament".
      if (intent.getIntExtra("extra_id", -1) != -1) {
        val _id = intent.getIntExtra(
          "extra_id",
          -1
        )
        viewModel.getFullMarathon(_id)
        // A missing extra_type is null, which is not in the list, so no push is reported.
        if (intent.getStringExtra("extra_type") in listOf("marathon", _type)) {
          viewModel.pushReceived(
            _type,
            _id
          )
        }
      }
    }
  }

  override fun onRetry() {
    // Uses the deep link id when present, otherwise the extra.
    val deepLinkId = intent.data?.getQueryParameter(App.const.TOURNAMENT_ID)?.toIntOrNull()
    viewModel.getFullMarathon(deepLinkId ?: intent.getIntExtra("extra_id", -1))
  }

  /**
   * Runs for every close, including back presses, so the screen always leaves with the slide-out
   * animation.
   */
  override fun finish() {
    super.finish()
    overridePendingTransition(
      R.anim.slide_out_for_previous,
      R.anim.slide_out_up
    )
  }
}
