package com.rendatra.video.downloader.Exit

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.ads.exit.ExitAdListener
import com.rendatra.video.downloader.Helper.fillNativeAdView
import com.rendatra.video.downloader.Helper.loadNativeAd
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class exitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        // Yes closes every activity of the app; No returns to the screen beneath.
        findViewById<Button>(R.id.exit_yes_btn).setOnClickListener { finishAffinity() }
        findViewById<Button>(R.id.exit_no_btn).setOnClickListener { finish() }

        loadNativeAd(this, ExitAdListener(this))
    }

    fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) = fillNativeAdView(nativeAd, adView)
}
