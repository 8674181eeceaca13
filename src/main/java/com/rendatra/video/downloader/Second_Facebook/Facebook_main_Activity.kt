package com.rendatra.video.downloader.Second_Facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import ads.facebook.FacebookMainAdLoader
import ads.facebook.FacebookUrlAdLoader
import com.rendatra.video.downloader.Helper.fillNativeAdView
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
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
        tabText = TextView(this)
        tabText.text = "Downloads"
        tabText.gravity = Gravity.CENTER
        tabLayout.addTab(tabLayout.newTab().setText("Browser"))
        tabLayout.addTab(tabLayout.newTab().setText("URL"))
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabText))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // The adapter takes the tab count, so all tabs must be added before this line.
        viewPager.adapter = MyAdapter(this, supportFragmentManager, tabLayout.tabCount)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // A link handed over from Home is picked up (and cleared) by the URL tab.
        if (HomeActivity.link.isNotEmpty()) {
            viewPager.currentItem = 1
        }

        AdLoader.Builder(this, getString(R.string.Ad_Mob_Native_ID))
            .forNativeAd(FacebookUrlAdLoader(this))
            .build()
            .loadAd(AdRequest.Builder().build())
        AdLoader.Builder(this, getString(R.string.Ad_Mob_Native_ID))
            .forNativeAd(FacebookMainAdLoader(this))
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) = fillNativeAdView(nativeAd, adView)
}
