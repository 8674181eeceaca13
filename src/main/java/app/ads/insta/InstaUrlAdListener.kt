/*
 * Hands each loaded native ad to the Instagram activity, fills a fresh unified ad view with it,
 * and shows that view in the frame held in the URL fragment's static field.
 */
package app.ads.insta

import android.view.LayoutInflater
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.url_fragment_insta
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class InstaUrlAdListener(private val activity: Instagaram_main_activity) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        activity.setMNativeAd(nativeAd)
        // The inflater comes from the static activity_insta reference, not from the activity this
        // listener was given.
        val adView = LayoutInflater.from(Instagaram_main_activity.activity_insta).inflate(R.layout.ad_unified, null) as NativeAdView
        activity.populateNativeAdView(nativeAd, adView)

        url_fragment_insta.frameLayout?.removeAllViews()
        url_fragment_insta.frameLayout?.addView(adView)
    }
}
