/*
 * Receives a loaded native ad, keeps it on the activity, fills the 200dp native layout through the
 * activity, and places it in the downloads fragment's shared frame.
 */
package ads.facebook

import android.view.LayoutInflater
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity
import com.rendatra.video.downloader.Second_Facebook.Fragments.Downloads_fragment_facebook
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class FacebookMainAdLoader(val activity: Facebook_main_Activity) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        activity.mNativeAd = nativeAd

        val ad = LayoutInflater.from(Facebook_main_Activity.activity_face).inflate(R.layout.native_layout_200dp, null) as NativeAdView

        activity.populateNativeAdView(nativeAd, ad)

        // Clearing the frame first lets a later ad replace the earlier one; a null frame skips
        // both calls.
        Downloads_fragment_facebook.frameLayout?.removeAllViews()
        Downloads_fragment_facebook.frameLayout?.addView(ad)
    }
}
