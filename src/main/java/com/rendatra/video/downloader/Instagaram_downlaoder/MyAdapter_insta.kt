/*
 * Supplies the pages of the Instagram pager. Position 0 is url_fragment_insta, position 1 is
 * insta_downloads_fragment, and getItem builds a new fragment whenever FragmentPagerAdapter asks
 * for one.
 */
package com.rendatra.video.downloader.Instagaram_downlaoder

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.insta_downloads_fragment
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.url_fragment_insta

class MyAdapter_insta (myContext: Context, fm: FragmentManager, internal var totalTabs: Int) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                return url_fragment_insta()
            }

            1 -> {
                return insta_downloads_fragment()
            }

            else -> return Fragment()
        }
    }

    /**
     * totalTabs is returned as given. Any count above 2 adds pages filled by blank Fragment
     * instances from getItem's else branch.
     */
    override fun getCount(): Int {
        return totalTabs
    }
}
