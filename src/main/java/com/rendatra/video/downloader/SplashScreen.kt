/*
 * Shows a splash layout, starts loading one interstitial ad and, after a fixed 5-second delay,
 * either shows that ad or goes straight to HomeActivity. The load callback stores the ad in
 * interstitialAd and attaches a content callback, so the delayed runnable only checks whether the
 * field is set. When the ad is shown, the move to HomeActivity happens in the callback for the ad
 * closing or failing to show. Both routes start HomeActivity in a cleared task and finish the
 * splash.
 */
package com.rendatra.video.downloader

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class SplashScreen : AppCompatActivity() {
    private var interstitialAd: InterstitialAd? = null
    lateinit var editor: SharedPreferences.Editor
    var advalue: Int = 0
    private val logTag = "SplashActivity"
    /**
     * The runnable decides once, at this delay, from whatever interstitialAd holds at that moment.
     */
    private val adDelayMillis = 5000

    /**
     * The initialization result is ignored; onCreate calls load right after initialize without
     * waiting for this callback.
     */
    object InitListener: OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        MobileAds.initialize(this, InitListener)
        val adRequest = AdRequest.Builder().build()
        val adUnitId = applicationContext.resources.getString(R.string.Ad_Mob_Intersticial_ID)
        // The ad unit id comes from string resources. A failed load leaves interstitialAd null, so
        // the runnable falls back to direct navigation.
        InterstitialAd.load(this, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.i(logTag, adError.message)
                interstitialAd = null
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
                interstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    // Once the ad is shown, navigation waits until the user closes the ad; an ad
                    // that fails to show goes the same way at once.
                    override fun onAdDismissedFullScreenContent() {
                        ///////////////////////////////// When Ad Closed
                        val intent = Intent(this@SplashScreen, HomeActivity::class.java)
                        // NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task, so
                        // Back from home does not return to the splash.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                        // The reference is dropped after use, as an interstitial ad object is
                        // shown only once.
                        interstitialAd = null
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        ////////////////////////////////// When Ad Failed to show
                        onAdDismissedFullScreenContent()
                        interstitialAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                    }
                }
            }
        })

        // Handler() with no looper uses the current thread's looper, here the main thread, so
        // run() executes on the UI thread after the delay.
        val handler = Handler()
        val runnable = object : Runnable {
            override fun run() {
                if (interstitialAd != null) {
                    interstitialAd?.show(this@SplashScreen)
                } else {
                    Log.d(logTag, "The interstitial ad wasn't ready yet.")
                    val intent = Intent(this@SplashScreen, HomeActivity::class.java)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    // Same cleared-task navigation as the ad-closed path, taken when no ad had
                    // loaded by the time of the delay.
                    startActivity(intent)
                    finish()
                }
            }
        }
        handler.postDelayed(runnable, adDelayMillis.toLong())
    }
}
