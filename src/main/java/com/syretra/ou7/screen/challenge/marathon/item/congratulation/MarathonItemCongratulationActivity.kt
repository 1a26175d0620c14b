/*
 * Shows a user's marathon result and prize on a congratulation screen, and lets the user share it.
 * The data arrives as a JSON string in the intent, is decoded into the view model and is drawn by
 * display. Confetti plays once a prize image load succeeds or fails. Tapping the share button
 * disables it and asks the view model for a share image. The view model's openShareDialog stream
 * opens the share sheet, and the button is re-enabled when the sheet closes or the view model
 * reports an error.
 */
package com.syretra.ou7.screen.challenge.marathon.item.congratulation

import android.animation.Animator
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getPluralsPoints

class MarathonItemCongratulationActivity : BaseActivityWithBannerViewModel<MarathonItemCongratulationViewModel>() {

    override lateinit var viewModel: MarathonItemCongratulationViewModel
    private var userAvatar: ImageView? = null
    private var userAvatarName: TextView? = null
    private var placeCup: ImageView? = null
    private var userName: TextView? = null
    private var userPoints: TextView? = null
    private var userPlace: TextView? = null
    private var marathonName: TextView? = null
    private var marathonNameWithPrize: TextView? = null
    private var prizeName: TextView? = null
    private var prizeNameWithPrize: TextView? = null
    private var congratsTitle: TextView? = null
    private var congratsTitleWithPrize: TextView? = null
    private var winnerContainer: ConstraintLayout? = null
    private var participantContainer: ConstraintLayout? = null
    private var prizeImage: ImageView? = null
    private var prizeImageWithPrize: ImageView? = null
    private var back: ImageButton? = null
    internal var confrti: LottieAnimationView? = null
    private var share: Button? = null
    private var shareAnim: AnimatedVectorDrawable? = null
    private var bottomSheetFragment: ShareImageDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The observers are registered before the layout is inflated. LiveData only delivers
        // values once this owner is at least started, which is after onCreate has bound every view
        // field.
        viewModel = ViewModelProvider(this).get(MarathonItemCongratulationViewModel::class.java).apply {
            openShareDialog.observe(this@MarathonItemCongratulationActivity, Observer {
                if (it != null) {
                    openShareDialog(it)
                }
            })
            // The error itself is ignored. The only effect is to re-enable the share button so the
            // user can try again after a failed share.
            getError().observe(this@MarathonItemCongratulationActivity, Observer { throwble ->
                share?.isEnabled = true
            })

            // Progress is shown and hidden through alpha rather than visibility. A null value
            // leaves the current alpha unchanged.
            getProgress().observe(this@MarathonItemCongratulationActivity, Observer {
                if (it != null) {
                    if (it) {
                        progressContainer?.alpha = 1f
                    } else {
                        progressContainer?.alpha = 0f
                    }
                }
            })
        }

        setContentView(R.layout.activity_marathon_item_congratulation)
        super.onCreate(savedInstanceState)

        userAvatar = findViewById(R.id.user_avatar)
        userAvatarName = findViewById(R.id.user_avatar_name)
        placeCup = findViewById(R.id.member_place)
        userName = findViewById(R.id.name)
        userPoints = findViewById(R.id.points)
        userPlace = findViewById(R.id.place)
        marathonName = findViewById(R.id.marathon_name)
        marathonNameWithPrize = findViewById(R.id.marathon_name_with_prize)
        prizeName = findViewById(R.id.prize_text)
        prizeNameWithPrize = findViewById(R.id.prize_text_with_prize)
        congratsTitle = findViewById(R.id.congrats_title)
        congratsTitleWithPrize = findViewById(R.id.congrats_title_with_prize)
        winnerContainer = findViewById(R.id.winner_container)
        participantContainer = findViewById(R.id.participant_container)
        prizeImage = findViewById(R.id.prize_image)
        prizeImageWithPrize = findViewById(R.id.prize_image_with_prize)
        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }
        share = findViewById(R.id.share)
        share?.setOnClickListener {
            // The button is disabled right away so repeated taps cannot start several share
            // requests. Only onClose or the error observer turns it back on.
            share?.isEnabled = false
            onShareTap()
        }

        share?.setBackgroundResource(R.drawable.button_gradient_animated)
        // The safe cast gives null if the background is not an AnimatedVectorDrawable, and then
        // the animation start is skipped.
        shareAnim = share?.background as? AnimatedVectorDrawable
        shareAnim?.start()

        val gson = Gson()
        // Gson returns null for a null JSON string, so a missing extra leaves marathonPrize null.
        // In that case display is skipped and the views keep their layout defaults.
        viewModel.marathonPrize = gson.fromJson(intent.getStringExtra("extra_prize"), MarathonUserPrize::class.java)

        viewModel.marathonPrize?.let {
            display(it)
        }

        // The confetti view is bound after display has started the image loads. A load callback
        // plays confetti only if it runs after this assignment.
        confrti = findViewById(R.id.confrti)
        confrti?.speed = 0.6f
        // The listener makes the confetti visible while it plays and removes it from the layout
        // when it ends. Cancel and repeat do nothing, so a cancelled run leaves the view visible.
        confrti?.addAnimatorListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                confrti?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                confrti?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {


            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

    }

    /**
     * Fills every view from the prize. It chooses the cup icon, the winner or participant layout
     * and whether the place line shows, and it starts the prize image loads that trigger the
     * confetti.
     */
    private fun display(prize: MarathonUserPrize) {
        userAvatar?.let {
            if (prize.userAvatar != null) {
                addImageToView(prize.userAvatar, it)
            }
        }
        userAvatarName?.setText(prize.userInitial)

        val position = prize.position


        // Places 1 to 3 get their own cup icons and places 4 to 10 share a generic cup. A null
        // place or any other value hides the cup; for example, position 7 shows ic_cup and
        // position 11 hides the view.
        if (position == 1) {
            placeCup?.setImageDrawable(ContextCompat.getDrawable(this@MarathonItemCongratulationActivity, R.drawable.ic_cup_1))
            placeCup?.visibility = View.VISIBLE
        } else if (position == 2) {
            placeCup?.setImageDrawable(ContextCompat.getDrawable(this@MarathonItemCongratulationActivity, R.drawable.ic_cup_2))
            placeCup?.visibility = View.VISIBLE
        } else if (position == 3) {
            placeCup?.setImageDrawable(ContextCompat.getDrawable(this@MarathonItemCongratulationActivity, R.drawable.ic_cup_3))
            placeCup?.visibility = View.VISIBLE
        } else if (position != null && position in 4..10) {
            placeCup?.setImageDrawable(ContextCompat.getDrawable(this@MarathonItemCongratulationActivity, R.drawable.ic_cup))
            placeCup?.visibility = View.VISIBLE
        } else {
            placeCup?.visibility = View.GONE
        }
        userName?.setText(prize.userName)
        // The count is joined to a plural-aware string resource chosen by getPluralsPoints. For
        // example, 12 points becomes "12 " followed by that resource's text.
        userPoints?.setText(prize.points.toString() + " " + getString(getPluralsPoints(prize.points)))
        userPlace?.setText(prize.position.toString() + " " + getString(R.string.place))

        // Reward type 2 hides the place line. Any other value leaves its visibility as set in the
        // layout.
        if (prize.rewardType != null) {
            if (prize.rewardType == 2) {
                userPlace?.visibility = View.GONE
            }
        }


        // isWinner is nullable, and a null value is treated like false, so the participant layout
        // is shown.
        if (prize.isWinner == true) {
            winnerContainer?.visibility = View.VISIBLE
            participantContainer?.visibility = View.GONE
        } else {
            winnerContainer?.visibility = View.GONE
            participantContainer?.visibility = View.VISIBLE
        }

        marathonName?.setText(prize.marathonName)
        marathonNameWithPrize?.setText(prize.marathonName)

        // A missing text object or body becomes an empty string, so these views are always given a
        // value.
        prizeName?.setText(if (prize.text?.congratsBody != null) prize.text?.congratsBody else "")
        prizeNameWithPrize?.setText(if (prize.text?.congratsBody != null) prize.text?.congratsBody else "")
        congratsTitle?.setText(if (prize.text?.congratsTitle != null) prize.text?.congratsTitle else "")
        congratsTitleWithPrize?.setText(if (prize.text?.congratsTitle != null) prize.text?.congratsTitle else "")

        // Both image views load the same prize image, and each load plays the confetti on success
        // or failure. As a result, playAnimation can be called twice in one display.
        prizeImage?.let {
            addImageToView(
                    prize.reward?.prizeImage,
                    it,
                    onFailed = {
                        confrti?.playAnimation()
                    }, onSuccess = { drawable ->
                it.setImageDrawable(drawable)
                confrti?.playAnimation()
            })
        }

        prizeImageWithPrize?.let {
            addImageToView(
                    image = prize.reward?.prizeImage,
                    view = it,
                    onSuccess = { drawable ->
                        it.setImageDrawable(drawable)
                        confrti?.playAnimation()
                    },
                    onFailed = {
                        confrti?.playAnimation()
                    })
        }

    }


    private fun onShareTap() {
        viewModel.createShareImage(this)
    }


    /**
     * The sheet receives the link from the view model together with onClose, which it can use to
     * re-enable sharing when it closes.
     */
    private fun openShareDialog(videoLink: String) {
        bottomSheetFragment = ShareImageDialog.getInstance(videoLink, ::onClose)
        bottomSheetFragment?.show(this.supportFragmentManager, bottomSheetFragment?.tag)
    }

    /**
     * dismissAllowingStateLoss is used because a plain dismiss throws IllegalStateException if the
     * activity state has already been saved.
     */
    override fun onDestroy() {
        bottomSheetFragment?.dismissAllowingStateLoss()
        super.onDestroy()
    }

    /**
     * Re-enables the share button that was disabled when the user tapped share.
     */
    private fun onClose() {
        share?.isEnabled = true
    }

}
