/*
 * Runs a downloads preload on a scope the caller supplies, then starts a second coroutine that
 * refreshes downloads once the preload job ends.
 */
package app.downloads.preload

import com.rendatra.video.downloader.AllDownloads.allDownloads
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PreloadCoroutine(private val downloads: allDownloads) {
    var scope: CoroutineScope? = null

    operator fun invoke() {
        // scope must be set before invoke is called, or this throws.
        val scope = scope!!
        scope.launch { PreloadTask(downloads).invoke() }.invokeOnCompletion {
            // The completion handler runs however the preload job ends, including by failure or
            // cancellation, so the refresh is launched each time.
            scope.launch { PreloadContinuation(downloads).also { cont -> cont.scope = this }.invoke() }
        }
    }

    class PreloadTask(private val downloads: allDownloads) {
        var scope: CoroutineScope? = null

        operator fun invoke() {
            downloads.preload()
        }
    }
}
