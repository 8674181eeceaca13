/*
 * Follows the same flow as the downloads loader but uses the ad_unified layout and shows the ad in
 * the URL fragment's shared frame.
 */
package ads.facebook

import android.view.LayoutInflater
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity
import com.rendatra.video.downloader.Second_Facebook.Fragments.Url_fragment
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class FacebookUrlAdLoader(val activity: Facebook_main_Activity) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        activity.mNativeAd = nativeAd
        // The view is inflated without a parent from the activity's static context, and the frame
        // below becomes its parent.
        val ad = LayoutInflater.from(Facebook_main_Activity.activity_face).inflate(R.layout.ad_unified, null) as NativeAdView
        activity.populateNativeAdView(nativeAd, ad)
        Url_fragment.frameLayout?.removeAllViews()
        Url_fragment.frameLayout?.addView(ad)
    }
}
