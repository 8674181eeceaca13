package com.rendatra.video.downloader.Second_Facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import ads.facebook.FacebookMainAdLoader
import ads.facebook.FacebookUrlAdLoader
import com.rendatra.video.downloader.Helper.downloadsTabText
import com.rendatra.video.downloader.Helper.fillNativeAdView
import com.rendatra.video.downloader.Helper.joinTabsAndPager
import com.rendatra.video.downloader.Helper.loadNativeAd
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.tabs.TabLayout

class Facebook_main_Activity : AppCompatActivity() {
    lateinit var backBtn: ImageButton
    var mNativeAd: NativeAd? = null

    /**
     * Held statically so the fragments, adapters and services can reach this screen; replaced on
     * every onCreate, before the pager adapter creates the fragments that read them.
     */
    companion object {
        lateinit var activity_face: Activity
        lateinit var tabLayout: TabLayout
        lateinit var tabText: TextView
        lateinit var viewPager: ViewPager
    }

    override fun onBackPressed() {
        startActivity(Intent(this@Facebook_main_Activity, HomeActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_main)
        activity_face = this
        backBtn = findViewById(R.id.back_btn)
        backBtn.setOnClickListener { onBackPressed() }
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        // Tab 2's custom view; the URL and browser tabs put a marker on it when a download starts.
        tabText = downloadsTabText(this)
        tabLayout.addTab(tabLayout.newTab().setText("Browser"))
        tabLayout.addTab(tabLayout.newTab().setText("URL"))
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabText))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // The adapter takes the tab count, so all tabs must be added before this line.
        viewPager.adapter = MyAdapter(this, supportFragmentManager, tabLayout.tabCount)
        joinTabsAndPager(tabLayout, viewPager)
        // A link handed over from Home is picked up (and cleared) by the URL tab.
        if (HomeActivity.link.isNotEmpty()) {
            viewPager.currentItem = 1
        }

        loadNativeAd(this, FacebookUrlAdLoader(this))
        loadNativeAd(this, FacebookMainAdLoader(this))
    }

    fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) = fillNativeAdView(nativeAd, adView)
}
