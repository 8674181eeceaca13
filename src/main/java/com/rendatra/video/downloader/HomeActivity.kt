package com.rendatra.video.downloader

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ads.HomeNativeAdLoader
import com.rendatra.video.downloader.AllDownloads.allDownloads
import com.rendatra.video.downloader.Exit.exitActivity
import com.rendatra.video.downloader.Helper.fillNativeAdView
import com.rendatra.video.downloader.Helper.loadNativeAd
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.More_apps.moreApps
import com.rendatra.video.downloader.RateUs.rate_us_act
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main
import com.rendatra.video.downloader.WhatsappStatusSaver.WhatsApp_Main_activity
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class HomeActivity : AppCompatActivity() {
    lateinit var homeLink: EditText

    companion object {
        /**
         * A link typed on Home, handed to the screen it belongs to; that screen's URL tab reads
         * and clears it.
         */
        var link = ""
    }

    override fun onBackPressed() {
        startActivity(Intent(this, exitActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        openOnClick(R.id.facebook_btn, Facebook_main_Activity::class.java)
        openOnClick(R.id.instagram_btn, Instagaram_main_activity::class.java)
        openOnClick(R.id.twitter_btn, Twitter_main::class.java)
        openOnClick(R.id.whatsapp_btn, WhatsApp_Main_activity::class.java)
        openOnClick(R.id.all_downloads_btn, allDownloads::class.java)
        openOnClick(R.id.rate_us_btn, rate_us_act::class.java)
        openOnClick(R.id.more_apps_btn, moreApps::class.java)

        homeLink = findViewById(R.id.home_link)
        findViewById<Button>(R.id.home_go_btn).setOnClickListener {
            val text = homeLink.text.toString()
            // The same prefixes the three URL fragments test.
            val screen = when {
                text.startsWith("https://www.facebook") || text.startsWith("https://fb.watch")
                        || text.startsWith("https://m.facebook") -> Facebook_main_Activity::class.java
                text.startsWith("https://www.instagram") -> Instagaram_main_activity::class.java
                text.startsWith("https://twitter") -> Twitter_main::class.java
                else -> null
            }
            if (screen == null) {
                Toast.makeText(this, "Unsupported link", Toast.LENGTH_SHORT).show()
            } else {
                link = text
                startActivity(Intent(this, screen))
            }
        }

        loadNativeAd(this, HomeNativeAdLoader(this))
    }

    private fun openOnClick(id: Int, screen: Class<*>) {
        findViewById<Button>(id).setOnClickListener { startActivity(Intent(this, screen)) }
    }

    fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) = fillNativeAdView(nativeAd, adView)
}
