/*
 * Application subclass that initializes Mobile Ads once at startup, reporting to AdInitListener.
 */
package com.rendatra.video.downloader.Helper

import android.app.Application

import com.google.android.gms.ads.MobileAds

class YourApp: Application() {
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this, AdInitListener)

    }
}
