/*
 * Shows the user's training program as a vertical list that loads more entries at both ends.
 * ProgramViewModel owns trainingList. The activity observes the view model's LiveData events,
 * points the adapter at that list and tells the adapter which range changed. Two flags gate
 * paging: a full refresh re-arms both, each page event re-arms its own direction, and the scroll
 * listener clears a flag before it sends a request. Tapping an entry opens its training only when
 * the entry's date is today, and returning from that screen reloads the program. Completing the
 * program needs a confirmation, then it notifies the view model and cancels WorkManager work.
 */
package com.syretra.ou7.screen.training.program

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.extension.isToday
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.getPluralsTrainings
import java.util.Calendar

class UserProgramsActivity : BaseActivityWithBannerViewModel<ProgramViewModel>(), OnItemClickListener {

    override lateinit var viewModel: ProgramViewModel
    private var emptyPlaceholder: ConstraintLayout? = null
    private var back: ImageView? = null
    private var complete: Button? = null
    private var selectContainer: ConstraintLayout? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    private var manager: LinearLayoutManager? = null
    private var list: RecyclerView? = null
    private var trainingCount: TextView? = null
    private var programAdapter = ProgramAdapter(this)
    /**
     * True only while a request for later entries may be sent. The scroll listener clears it when
     * it fires, and pagingTrainingFuture or refreshTraining sets it again.
     */
    private var needLoadMoreFuture = false
    /**
     * Same gate for earlier entries. It is cleared on request and set again by pagingTraining or
     * refreshTraining.
     */
    private var needLoadMoreHistory = false

    @SuppressLint("StringFormatInvalid")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The observers reach views through nullable fields. bind() fills those fields in this
        // same onCreate, before LiveData delivers any value to a started owner.
        viewModel = ViewModelProvider(this).get(ProgramViewModel::class.java)
        viewModel.mainOfProgram.observe(this, {
            // The count is followed by the plural label that getPluralsTrainings picks for it, so
            // 3 shows as "3 " plus that string.
            trainingCount?.text = "$it ${getString(getPluralsTrainings(it))}"
        })
        viewModel.notifyList.observe(this, {
            if(it){
                programAdapter.notifyDataSetChanged()
            }
        })
        viewModel.refreshTraining.observe(this, {
            needLoadMoreFuture = true
            needLoadMoreHistory = true
            programAdapter.itemList = viewModel.trainingList
            programAdapter.notifyDataSetChanged()
            // After a full reload the list jumps to 15 entries before its end, so with 40 entries
            // it shows position 25.
            list?.scrollToPosition(viewModel.trainingList.size - 15)
        })
        viewModel.pagingTrainingFuture.observe(this, {
            needLoadMoreFuture = true
            programAdapter.itemList = viewModel.trainingList
            // Later entries are appended, so the inserted range starts at size minus count. With
            // 30 items after adding 10, positions 20 to 29 are inserted.
            programAdapter.notifyItemRangeInserted(
                programAdapter.itemList.size - it,
                it
            )
        })
        viewModel.pagingTraining.observe(this, {
            needLoadMoreHistory = true
            programAdapter.itemList = viewModel.trainingList
            // Earlier entries are prepended, so the inserted range always starts at position 0.
            programAdapter.notifyItemRangeInserted(0, it)
        })
        viewModel.emptyProgram.observe(this, {
            if (it) {
                // An empty program returns RESULT_OK to the caller and closes the screen.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        setContentView(R.layout.activity_traning_programs)
        super.onCreate(savedInstanceState)
        bind()
        // The value is -1 when the extra is absent. It is assigned before the first load request.
        viewModel.createdAt = intent.getIntExtra("extra_training_time", -1)
        viewModel.getCustomProgram()
    }

    fun bind() {
        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }
        emptyPlaceholder = findViewById(R.id.empty_placeholder)

        sheetBehavior = selectContainer?.let {
            BottomSheetBehavior.from(it)
        }

        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        complete = findViewById(R.id.complete)
        complete?.setOnClickListener {
            // Completion goes through a confirmation dialog with yes and no labels, and onComplete
            // is passed to it as the callback.
            alertDialog(
                this,
                getString(R.string.complete_user_program),
                getString(R.string.yes),
                getString(R.string.no)
            ) { onComplete() }
        }

        emptyPlaceholder = findViewById(R.id.empty_placeholder)
        trainingCount = findViewById<TextView>(R.id.training_count)
        // The count from extra_training, or 0 when that extra is missing, is shown until
        // mainOfProgram emits.
        trainingCount?.text =
            "${intent.getIntExtra("extra_training", 0)} ${getString(getPluralsTrainings(intent.getIntExtra("extra_training", 0)))}"
        list = findViewById(R.id.root)
        manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        list?.let {
            it.layoutManager = manager
            it.adapter = programAdapter
            // Requests another page when the list is scrolled close to either end
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    programAdapter.let { adapter ->
                        if (needLoadMoreHistory && adapter.itemList.isNotEmpty() && manager != null) {
                            // Earlier entries are requested once the first visible position is 5
                            // or less.
                            if (manager!!.findFirstVisibleItemPosition() <= 5) {
                                needLoadMoreHistory = false
                                viewModel.getCustomProgramHistory()
                            }
                        }
                        if (needLoadMoreFuture && adapter.itemList.isNotEmpty() && manager != null) {
                            // Later entries are requested near the end. With 40 items, this fires
                            // when the last visible position reaches 35.
                            if (manager!!.findLastVisibleItemPosition() >= adapter.itemList.size - 5) {
                                needLoadMoreFuture = false
                                viewModel.getCustomProgramFuture()
                            }
                        }
                    }

                }
            })
        }


    }

    @SuppressLint("StringFormatInvalid")
    fun onComplete() {
        viewModel.completeProgram()
        cancelProgramPush()
    }

    private fun cancelProgramPush() {
        val workManager = WorkManager.getInstance(application)
        // cancelAllWork removes every unfinished work request of the app, whatever enqueued it.
        workManager.cancelAllWork()
    }

    private fun openTrainingItemActivity(id: Int?, categoryId: Int?) {
        val intent = Intent(this, TrainingItemActivity::class.java)
        intent.putExtra("extra_id", id)
        intent.putExtra("extra_category_id", categoryId)
        // The request code lets onActivityResult recognise the return from the training screen.
        startActivityForResult(intent, C.REQUEST_TRAINING_FROM_PROGRAM)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onClick(position: Int) {
        // The position indexes viewModel.trainingList, which the adapter also shares after each
        // event.
        val item = viewModel.trainingList[position]
        val timestamp = item.date
        if (timestamp != null) {
            val cal = Calendar.getInstance()
            // The date is in seconds and is turned into milliseconds. The tap does nothing when
            // the date is null or not today.
            cal.setTimeInMillis(timestamp * 1000)
            if (cal.isToday()) {
                openTrainingItemActivity(item.training?.id, item.training?.categoryId)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == C.REQUEST_TRAINING_FROM_PROGRAM) {
            // Both the count and the list are reloaded for this request code, whatever the
            // resultCode.
            viewModel.getMainOfCustomProgram()
            viewModel.getCustomProgram()
        }
    }

    override fun onInternetError() {

    }
}
