/*
 * Shows each loaded native ad on the exit screen. It inflates a fresh ad view, has the activity
 * fill it, then swaps it into the placeholder.
 */
package app.ads.exit

import android.widget.FrameLayout
import com.rendatra.video.downloader.Exit.exitActivity
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class ExitAdListener(private val activity: exitActivity) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val mNativeBannerPlaceHolder = activity.findViewById<FrameLayout>(R.id.fl_adplaceholder_exit)
        val adView = activity.layoutInflater.inflate(R.layout.ad_unified, null) as NativeAdView
        activity.populateNativeAdView(nativeAd, adView)
        // Clearing first keeps only one ad shown when a later load calls back again.
        mNativeBannerPlaceHolder.removeAllViews()
        mNativeBannerPlaceHolder.addView(adView)
    }
}
