/*
 * Shows each loaded native ad in the home screen's ad slot by inflating a new ad view, letting the
 * activity fill it and swapping it into the slot.
 */
package app.ads

import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import android.widget.FrameLayout

class HomeNativeAdLoader(private val activity: HomeActivity) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val frameLayout: FrameLayout = activity.findViewById(R.id.homeNativeAd)
        val nativeAdView: NativeAdView = activity.layoutInflater.inflate(R.layout.ad_unified, null) as NativeAdView
        activity.populateNativeAdView(nativeAd, nativeAdView)
        // Clearing the slot first leaves only one ad view in it when another ad loads later.
        frameLayout.removeAllViews()
        frameLayout.addView(nativeAdView)
    }
}
