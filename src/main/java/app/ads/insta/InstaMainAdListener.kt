/*
 * Hands each loaded native ad to the Instagram activity, fills a fresh 200dp ad view with it, and
 * places that view in the frame held in the downloads fragment's static field.
 */
package app.ads.insta

import android.view.LayoutInflater
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.insta_downloads_fragment
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class InstaMainAdListener(private val activity: Instagaram_main_activity) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        activity.setMNativeAd(nativeAd)
        val adView = LayoutInflater.from(Instagaram_main_activity.activity_insta).inflate(R.layout.native_layout_200dp, null) as NativeAdView
        activity.populateNativeAdView(nativeAd, adView)

        // If that frame is null, both calls are skipped and the view is dropped, though the ad was
        // already handed to the activity.
        insta_downloads_fragment.frameLayout?.removeAllViews()
        insta_downloads_fragment.frameLayout?.addView(adView)
    }
}
