/*
 * Supplies the pages for a tab pager: position 0 is Image_Status_fragment and 1 is
 * Download_fragment. getCount returns the tab count the caller passes in, and FragmentPagerAdapter
 * calls getItem only when a page is first needed.
 */
package com.rendatra.video.downloader.WhatsappStatusSaver

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.rendatra.video.downloader.WhatsappStatusSaver.fragments.Download_fragment
import com.rendatra.video.downloader.WhatsappStatusSaver.fragments.Image_Status_fragment

class MyAdapter_whatsapp(myContext: Context,fm:FragmentManager,totalTabs:Int) :
    FragmentPagerAdapter(fm) {
    internal var totalTabs: Int = totalTabs
     override fun getCount(): Int {
        return totalTabs
    }

    override fun getItem(position: Int): Fragment {
        when(position){
            0->{
                return Image_Status_fragment() }
            1->{
                return Download_fragment() }
         else->{
             // Positions above 1 get an empty Fragment, so a totalTabs above 2 shows blank pages.
             return Fragment()
         }
        }
    }
}
