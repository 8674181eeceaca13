/*
 * Shows each loaded native ad in the more-apps screen's first placeholder by inflating a 200dp ad
 * view, letting the activity fill it and replacing the placeholder's content.
 */
package app.ads.moreapps

import android.widget.FrameLayout
import com.rendatra.video.downloader.More_apps.moreApps
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class MoreAppsOneAdListener(private val activity: moreApps) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // The activity's layout must contain this id, because findViewById returns null otherwise
        // and removeAllViews then throws.
        val mNativeBannerPlaceHolder = activity.findViewById<FrameLayout>(R.id.fl_adplaceholder_more_one)
        val adView = activity.layoutInflater.inflate(R.layout.native_layout_200dp, null) as NativeAdView
        activity.populateNativeAdView(nativeAd, adView)
        mNativeBannerPlaceHolder.removeAllViews()
        mNativeBannerPlaceHolder.addView(adView)
    }
}
