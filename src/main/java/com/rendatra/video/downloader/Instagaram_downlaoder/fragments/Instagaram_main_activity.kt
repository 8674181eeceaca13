package com.rendatra.video.downloader.Instagaram_downlaoder.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.ads.insta.InstaMainAdListener
import app.ads.insta.InstaUrlAdListener
import com.rendatra.video.downloader.Helper.downloadsTabText
import com.rendatra.video.downloader.Helper.fillNativeAdView
import com.rendatra.video.downloader.Helper.joinTabsAndPager
import com.rendatra.video.downloader.Helper.loadNativeAd
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.Instagaram_downlaoder.MyAdapter_insta
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.tabs.TabLayout

class Instagaram_main_activity : AppCompatActivity() {
    lateinit var backBtn: ImageButton
    lateinit var viewPager: ViewPager
    // Private, so no JVM setter clashes with setMNativeAd below.
    private var mNativeAd: NativeAd? = null

    companion object {
        lateinit var activity_insta: Activity
        lateinit var tabLayout: TabLayout
        lateinit var tabText: TextView
    }

    fun setMNativeAd(nativeAd: NativeAd) {
        mNativeAd = nativeAd
    }

    override fun onBackPressed() {
        startActivity(Intent(this@Instagaram_main_activity, HomeActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instagram_main)
        activity_insta = this
        backBtn = findViewById(R.id.back_btn)
        backBtn.setOnClickListener { onBackPressed() }
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        // Tab 1's custom view; a started download puts a marker on it.
        tabText = downloadsTabText(this)
        tabLayout.addTab(tabLayout.newTab().setText("URL"))
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabText))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        viewPager.adapter = MyAdapter_insta(this, supportFragmentManager, tabLayout.tabCount)
        joinTabsAndPager(tabLayout, viewPager)

        loadNativeAd(this, InstaUrlAdListener(this))
        loadNativeAd(this, InstaMainAdListener(this))
    }

    fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) = fillNativeAdView(nativeAd, adView)
}
