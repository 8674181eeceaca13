/*
 * Puts a loaded native ad into the rate-us screen's placeholder frame, filled through the
 * activity's ad_unified layout; no reference to the ad is kept.
 */
package ads.rateus

import android.widget.FrameLayout
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.RateUs.rate_us_act
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class RateUsAdLoader(val activity: rate_us_act) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val placeholder = activity.findViewById<FrameLayout>(R.id.fl_adplaceholder45)

        val adView = activity.layoutInflater.inflate(R.layout.ad_unified, null) as NativeAdView
        activity.populateNativeAdView(nativeAd, adView)

        // Emptying the placeholder first keeps only the newest ad in it.
        placeholder.removeAllViews()

        placeholder.addView(adView)
    }

}
