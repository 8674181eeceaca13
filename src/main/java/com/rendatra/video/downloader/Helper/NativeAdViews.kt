package com.rendatra.video.downloader.Helper

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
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

/**
 * Loads one native ad for [listener], which shows it; [adListener], when given, hears how the load
 * went.
 */
fun loadNativeAd(context: Context, listener: NativeAd.OnNativeAdLoadedListener, adListener: AdListener? = null) {
    val builder = AdLoader.Builder(context, context.getString(R.string.Ad_Mob_Native_ID)).forNativeAd(listener)
    adListener?.let { builder.withAdListener(it) }
    builder.build().loadAd(AdRequest.Builder().build())
}
