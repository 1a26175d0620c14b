/*
 * ViewPager whose touch paging can be switched off. While paging is disabled, both touch handlers
 * return false without calling the superclass, so swipes neither change pages nor get intercepted
 * from children.
 */
package com.syretra.ou7.screen.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NotScrollableViewPager : ViewPager {

        constructor(context: Context) : super(context)

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

        private var isPagingEnabled = true

        override fun onTouchEvent(event: MotionEvent): Boolean {
            return this.isPagingEnabled && super.onTouchEvent(event)
        }

        override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
            return this.isPagingEnabled && super.onInterceptTouchEvent(event)
        }

        /**
         * Pages can still be changed from code while touch paging is off.
         */
        fun setPagingEnabled(b: Boolean) {
            this.isPagingEnabled = b
        }
}
