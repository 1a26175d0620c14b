/*
 * Fragment pager adapter backed by a fragment list that can be replaced and a title list filled
 * separately, where titles are matched to pages by position.
 */
package com.syretra.ou7.screen.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerAdapter(fm: FragmentManager, fragmentsList:List<Fragment>):FragmentPagerAdapter(fm) {

    private var fragments: List<Fragment> = fragmentsList

    private val tabTitles = ArrayList<String>()

    fun setFragments(fragmentsList: List<Fragment>){
        this.fragments = fragmentsList
    }

    override fun getItem(position: Int) = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A title must already be added for this position, or the list lookup throws.
     */
    override fun getPageTitle(position: Int): CharSequence = tabTitles[position]

    fun addTitle(title:String){
        tabTitles.add(title)
    }
}
