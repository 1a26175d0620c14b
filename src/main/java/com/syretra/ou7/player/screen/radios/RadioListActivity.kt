/*
 * Shows radio stations in a two-column grid fed by the radioItems LiveData of RadioListViewModel,
 * with section titles spanning the full width. onCreate sets the layout, gets the view model,
 * observes its items, builds the grid, wires the back and close buttons, and only then asks the
 * view model to load. Taps on station rows arrive in onClick as adapter positions, which still
 * count the title rows, and are handed to the view model.
 */
package com.syretra.ou7.player.screen.radios

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class RadioListActivity : BaseActivityWithPlayerViewModel<RadioListViewModel>() ,OnItemClickListener{
    override lateinit var viewModel: RadioListViewModel
    private var back: ImageView? = null
    private var close: ImageView? = null
    private var listRadio: RecyclerView? = null
    private lateinit var manager: GridLayoutManager
    private var adapterRadio = RadioListAdapter(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_radio_list)

        viewModel = ViewModelProvider(this).get(RadioListViewModel::class.java)

        viewModel.radioItems.observe(this, Observer { it: List<MusicMainItems>? ->
            if (it != null) {
                listRadio?.clipToPadding = false
                // Each update replaces the adapter's whole list with a mutable copy of the emitted
                // list, and a null emission is ignored.
                adapterRadio.itemList = it.toMutableList()
            }
        })
        super.onCreate(savedInstanceState)
        initListRadio()
        back = findViewById(R.id.back)
        back?.setOnClickListener { onBackPressed() }
        close = findViewById(R.id.close)
        close?.setOnClickListener { finish() }
        viewModel.getRadioList()
    }

    override fun onBackPressed() {
        // Back does not just pop this screen: it starts MusicMainActivity and then finishes this
        // one.
        val intent = Intent(this, MusicMainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_for_previous)
        // This runs the finish override below, which sets its own transition after the one above.
        finish()
    }

    private fun initListRadio() {
        manager = GridLayoutManager(this, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With two columns, a title row takes both spans (full width) and a station row takes
            // one, so stations sit two per line under each title.
            override fun getSpanSize(position: Int): Int {
                return when (adapterRadio.getItemViewType(position)) {
                    R.layout.item_radio -> 1
                    R.layout.item_title_radio -> 2
                    else -> 0
                }
            }

        }
        listRadio = findViewById(R.id.list)

        listRadio?.layoutManager = manager
        listRadio?.adapter = adapterRadio
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)

    }

    override fun onClick(position: Int) {
        // The position includes title rows, and the view model converts it to a station index.
        viewModel.onRadioClicked(position)

    }

}
