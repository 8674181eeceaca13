package app.twitter.preload

import com.rendatra.video.downloader.TwitterDownloader.fragments.fragment_downloads_twitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TwitterPreloadLauncher(
    private val scope: CoroutineScope,
    private val fragment: fragment_downloads_twitter
) {
    fun start() {
        // If scope is already cancelled, the follow-up launch never runs its body, so
        // loadDownloads is skipped.
        // The preload changes the shown list and its RecyclerView, so it runs on Main.
        scope.launch(Dispatchers.Main) {
            fragment.preload()
        }.invokeOnCompletion {
            // Runs once preloading has ended, whether it succeeded or not.
            scope.launch {
                fragment.loadDownloads()
            }
        }
    }
}
