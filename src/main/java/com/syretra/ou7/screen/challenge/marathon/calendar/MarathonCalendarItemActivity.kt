/*
 * Shows one calendar entry: the title and text passed as extras from MarathonCalendarActivity fill
 * two TextViews, and the back button closes the screen. A missing extra gives null, which the
 * TextView shows as empty text.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivity

class MarathonCalendarItemActivity : BaseActivity() {

    var back: ImageView? = null
    var title: TextView? = null
    var text: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marathon_callendar_info)

        title = findViewById(R.id.name)
        text = findViewById(R.id.text)

        title?.text = intent.getStringExtra(App.const.extraTitle)
        text?.text = intent.getStringExtra(App.const.extraText)

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }
    }
}
