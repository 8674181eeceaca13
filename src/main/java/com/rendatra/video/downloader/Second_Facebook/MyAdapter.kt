/*
 * Supplies pager pages by position: 0 is the browser, 1 is URL entry and 2 is the downloads list,
 * while any other position gets an empty Fragment. The page count is the totalTabs passed to the
 * constructor. Building page 2 also sets the third tab's custom view to the shared "Downloads"
 * label with no icons, using static members of Facebook_main_Activity.
 */
package com.rendatra.video.downloader.Second_Facebook

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.rendatra.video.downloader.Second_Facebook.Fragments.Browser_fragment
import com.rendatra.video.downloader.Second_Facebook.Fragments.Downloads_fragment_facebook
import com.rendatra.video.downloader.Second_Facebook.Fragments.Url_fragment

class MyAdapter(myContext: Context, fm: FragmentManager, totalTabs: Int) :
    FragmentPagerAdapter(
        fm
    ) {
    internal var totalTabs: Int = 0

    override fun getCount(): Int {
        return totalTabs
    }

    override fun getItem(position: Int): Fragment {
        if (position == 0) {
            return Browser_fragment()
        }

        if (position == 1) {

            return Url_fragment()
        }

        if (position == 2) {
            // This runs when the pager creates the page, not each time the tab is selected.
            Facebook_main_Activity.tabText.text = "Downloads"
            Facebook_main_Activity.tabText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)


            // getTabAt(2) must return a tab, so the layout needs at least three tabs before this
            // page is built.
            Facebook_main_Activity.tabLayout.getTabAt(2)!!.customView = Facebook_main_Activity.tabText

            return Downloads_fragment_facebook()
        }


        return Fragment()
    }

    init {
        this.totalTabs = totalTabs
    }
}
