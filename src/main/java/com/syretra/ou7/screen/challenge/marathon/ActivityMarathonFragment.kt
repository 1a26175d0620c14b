/*
 * Shows the list of active marathons from a view model shared with the host activity. It switches
 * between the list and an empty-state card, and toggles a progress view, as that model reports.
 * bind() registers the observers, builds the adapter and wires the views, then asks the model to
 * load marathons, so the results arrive through the observers. Tapping a row looks up the marathon
 * at that position in the model's current list and opens its detail screen by id. A button opens
 * an Instagram profile in an external viewer.
 */
package com.syretra.ou7.screen.challenge.marathon

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.main.MainChallengeViewModel
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ActivityMarathonFragment : BaseFragment<MainChallengeViewModel>(), OnItemClickListener {

    override lateinit var viewModel: MainChallengeViewModel
    var baseAdapter: BaseAdapter<Marathon, MainMarathonViewHolder>? = null
    private var instagramBtn: AppCompatButton? = null
    private var list: RecyclerView? = null
    private var marathonEmpty: CardView? = null

    companion object {
        fun newInstance() = ActivityMarathonFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_marathone_activity

    override fun bind() {
        activity?.let {
            // The model is scoped to the activity, so other fragments of the same activity get
            // this same instance and its data.
            viewModel = ViewModelProvider(it).get(MainChallengeViewModel::class.java)
            viewModel.activeMarathon.observe(viewLifecycleOwner, Observer { challenges ->
                baseAdapter?.itemList = challenges
            })
            // True shows the empty card and hides the list, and false does the reverse; a null
            // value changes nothing.
            viewModel.emptyActiveMarathon.observe(viewLifecycleOwner, Observer {
                it?.let {
                    marathonEmpty?.visibility = if (it) View.VISIBLE else View.GONE
                    list?.visibility = if (it) View.GONE else View.VISIBLE
                }
            })
            viewModel.progressMarathon?.observe(viewLifecycleOwner, Observer {
                it?.let {
                    if (it) {
                        progressView?.visibility = View.VISIBLE
                    } else {
                        progressView?.visibility = View.GONE
                    }
                }
            })
        }

        baseAdapter = BaseAdapter(R.layout.item_marathon, {
            MainMarathonViewHolder(it)
        }, this)


        list = view?.findViewById(R.id.list)
        list?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = baseAdapter
        }

        instagramBtn = view?.findViewById(R.id.start)
        instagramBtn?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val instIntent: Intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/example_profile/"))
                    startActivity(instIntent)
                    activity?.overridePendingTransition(
                        R.anim.slide_in_left, R.anim.slide_out_for_previous
                    )

                }
            })
        }

        marathonEmpty = view?.findViewById(R.id.marathon_empty)
        // Loading starts only after the adapter and views are set up, and the results reach them
        // through the observers registered above.
        viewModel.getMarathonList()
    }

    override fun onClick(position: Int) {
        context?.let {
            // The position is used as an index into the model's current list, the same list given
            // to the adapter; if no list is set yet, nothing opens.
            viewModel.activeMarathon.value?.get(position)?.let {
                openMarathonItemActivity(item = it)
            }
        }
    }

    private fun openMarathonItemActivity(item: Marathon) {
        val intent = Intent(activity, MarathonItemActivity::class.java)
        intent.putExtra("extra_id", item.id)
        // The screen is started from the activity, so the result for code 23455 is delivered to
        // the host activity rather than to this fragment.
        activity?.startActivityForResult(intent, 23455)
        activity?.overridePendingTransition(
            R.anim.slide_in_up, R.anim.slide_out_for_previous
        )
    }

    /**
     * The fragment can outlive its views, so the view and adapter references are cleared before
     * the base teardown, including the inherited progress views.
     */
    override fun onDestroyView() {
        progressView = null
        progress = null
        instagramBtn = null
        baseAdapter = null
        list?.clearOnScrollListeners()
        list = null
        marathonEmpty = null
        super.onDestroyView()
    }
}
