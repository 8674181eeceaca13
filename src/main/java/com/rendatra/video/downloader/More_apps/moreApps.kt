package com.rendatra.video.downloader.More_apps

import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import app.ads.moreapps.MoreAppsOneAdListener
import app.ads.moreapps.MoreAppsTwoAdListener
import com.rendatra.video.downloader.Helper.fillNativeAdView
import com.rendatra.video.downloader.Helper.loadNativeAd
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class moreApps : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_apps)
        findViewById<ImageButton>(R.id.back_btn).setOnClickListener { finish() }

        // One loader per placeholder; each listener fills its own.
        loadNativeAd(this, MoreAppsOneAdListener(this))
        loadNativeAd(this, MoreAppsTwoAdListener(this))
    }

    fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) = fillNativeAdView(nativeAd, adView)
}
