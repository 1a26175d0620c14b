/*
 * Shows one text page of the launch pager, taking its title and message from the fragment
 * arguments that newInstance fills in.
 */
package com.syretra.ou7.screen.launch

import android.os.Bundle
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel

class LaunchFragment : BaseFragmentWithoutViewModel() {

    /**
     * Reads the keys written by newInstance, which survive fragment recreation; the view must
     * already exist, otherwise neither text is set.
     */
    override fun bind() {
        val title = arguments?.getString("bundle_title")
        val message = arguments?.getString("bundle_message")

        view?.findViewById<TextView>(R.id.titleText)?.text = title
        view?.findViewById<TextView>(R.id.messageText)?.text = message
    }

    override fun getLayoutId() = R.layout.fragment_launch_pager

    companion object {
        fun newInstance(title: String, message: String): LaunchFragment {
            return LaunchFragment().apply {
                val args = Bundle().apply {
                    putString("bundle_title", title)
                    putString("bundle_message", message)
                }
                arguments = args
            }
        }
    }
}
