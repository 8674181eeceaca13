package app.ads.insta

import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.insta_downloads_fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InstaPreloadCoroutine(private val fragment: insta_downloads_fragment) {

    fun start(scope: CoroutineScope) {
        // The preload changes the shown list and its RecyclerView, so it runs on Main.
        val preloadJob = scope.launch(Dispatchers.Main) {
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
