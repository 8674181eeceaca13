/*
 * Receives a loaded native ad for the Twitter screen, keeps it on the activity, fills the
 * ad_unified layout through the activity, and shows it in the Twitter fragment's shared frame.
 */
package ads.twitter

import android.view.LayoutInflater
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main
import com.rendatra.video.downloader.TwitterDownloader.fragments.fragment_twitter_neww
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class TwitterAdLoader ( val activity: Twitter_main) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        activity.mNativeAd = nativeAd

        val ad = LayoutInflater.from(Twitter_main.activity_twitter).inflate(R.layout.ad_unified, null) as NativeAdView

        activity.populateNativeAdView(nativeAd, ad)

        // A null frame skips both steps; otherwise the earlier ad is replaced.
        fragment_twitter_neww.frameLayout?.removeAllViews()
        fragment_twitter_neww.frameLayout?.addView(ad)
    }
}
