package com.rendatra.video.downloader.Helper

import android.widget.Button
import android.widget.TextView
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Puts the ad's texts into the ad layout's views (ad_unified / native_layout_200dp), registers
 * those views with the NativeAdView and hands the ad to it. Every populateNativeAdView calls this.
 */
fun fillNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
    val headline = adView.findViewById<TextView>(R.id.ad_headline)
    val body = adView.findViewById<TextView>(R.id.ad_body)
    val callToAction = adView.findViewById<Button>(R.id.ad_call_to_action)
    headline.text = nativeAd.headline
    body.text = nativeAd.body
    callToAction.text = nativeAd.callToAction
    adView.setHeadlineView(headline)
    adView.setBodyView(body)
    adView.setCallToActionView(callToAction)
    adView.setNativeAd(nativeAd)
}
