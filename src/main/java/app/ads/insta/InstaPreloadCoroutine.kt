package app.ads.insta

import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.insta_downloads_fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InstaPreloadCoroutine(private val fragment: insta_downloads_fragment) {

    fun start(scope: CoroutineScope) {
        val preloadJob = scope.launch {
            fragment.preload()
        }

        // Runs once the preload job ends, whether it completed, failed or was cancelled
        preloadJob.invokeOnCompletion {
            // The handler may run on any thread; if the scope is already cancelled, this body
            // never runs.
            scope.launch { fragment.loadDownloadsAfterDelay() }
        }
    }
}
