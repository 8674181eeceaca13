package ads.facebook.coroutines

import com.rendatra.video.downloader.Second_Facebook.Fragments.Downloads_fragment_facebook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Runs the preload on Main, where the list's RecyclerView reads it, then launches the follow-up in the
// same scope once it completes, whatever the outcome.
fun preloadLambda(scope: CoroutineScope, fragment: Downloads_fragment_facebook) {
    // invokeOnCompletion also fires on failure or cancellation; if the scope itself is cancelled,
    // the second launch never runs.
    scope.launch(Dispatchers.Main) { fragment.preload() }.invokeOnCompletion {
        scope.launch { fragment.refreshAfterDelay() }
    }
}
