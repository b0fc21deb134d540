/*
 * Gives a pager a fixed list of fragments by position; only the visible page's fragment is
 * resumed, while the others stay no further than started.
 */
package com.talvovan.superocr.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabFragmentAdapter(fm: FragmentManager, fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    @JvmField
    val list: List<Fragment> = fragments

    /**
     * position must lie in 0 until list.size.
     */
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size

    }

}
