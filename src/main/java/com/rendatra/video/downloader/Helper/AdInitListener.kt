/*
 * Receives the Mobile Ads SDK's initialization-complete callback and ignores the reported adapter
 * status.
 */
package com.rendatra.video.downloader.Helper

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object AdInitListener: OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
    }
}
