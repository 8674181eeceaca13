package com.rendatra.video.downloader.TwitterDownloader

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.rendatra.video.downloader.TwitterDownloader.fragments.fragment_downloads_twitter
import com.rendatra.video.downloader.TwitterDownloader.fragments.fragment_twitter_neww

class MyAdapter_twitter(myContext: Context, fm: FragmentManager, internal var totalTabs: Int) :
    FragmentPagerAdapter(fm) {

    /**
     * Position 0 is the URL tab and 1 the downloads tab; any other position gets an empty Fragment.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                return fragment_twitter_neww()
            }

            1 -> {
                return fragment_downloads_twitter()
            }

            else -> return Fragment()
        }
    }

    override fun getCount(): Int {
        return totalTabs
    }
}
