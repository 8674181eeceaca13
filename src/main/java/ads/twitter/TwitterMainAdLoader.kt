/*
 * Works like the Facebook downloads loader for Twitter: it stores the ad on the activity, fills
 * the 200dp layout, and swaps it into the Twitter downloads fragment's shared frame.
 */
package ads.twitter

import android.view.LayoutInflater
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main
import com.rendatra.video.downloader.TwitterDownloader.fragments.fragment_downloads_twitter
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class TwitterMainAdLoader (val activity: Twitter_main) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        activity.mNativeAd = nativeAd
        // The view is inflated with no parent from the activity's static context, and adding it to
        // the frame attaches it.
        val ad = LayoutInflater.from(Twitter_main.activity_twitter).inflate(R.layout.native_layout_200dp, null) as NativeAdView
        activity.populateNativeAdView(nativeAd, ad)
        fragment_downloads_twitter.frameLayout?.removeAllViews()
        fragment_downloads_twitter.frameLayout?.addView(ad)
    }
}
