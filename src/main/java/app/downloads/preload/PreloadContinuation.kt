package app.downloads.preload

import com.rendatra.video.downloader.AllDownloads.allDownloads
import kotlinx.coroutines.CoroutineScope

class PreloadContinuation(private val downloads: allDownloads) {
    var scope: CoroutineScope? = null
    private var savedScope: CoroutineScope? = null

    suspend operator fun invoke() {
        // Captured before refreshDownloads runs; it stays null if scope was never set.
        savedScope = scope
        downloads.refreshDownloads()
    }
}
