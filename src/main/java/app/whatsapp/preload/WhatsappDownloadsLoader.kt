/*
 * Shows the fragment's downloads once loading ends: it shows or hides the empty message based on
 * inFiles, hides the progress indicator and attaches the animation and adapter to the list.
 */
package app.whatsapp.preload

import android.view.View
import com.rendatra.video.downloader.WhatsappStatusSaver.fragments.Download_fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WhatsappDownloadsLoader(private val owner: WhatsappDownloadsLoadHandler) {
    suspend fun load() {
        val fragment: Download_fragment = owner.getFragment()
        // Android views may only be changed on the main thread, so every view update runs inside
        // this block.
        withContext(Dispatchers.Main) {
            if (fragment.inFiles.isEmpty()) {
                fragment.noStatusTextView.visibility = View.VISIBLE
            } else {
                fragment.noStatusTextView.visibility = View.GONE
            }
            fragment.progres.visibility = View.GONE
            fragment.recyclerView.layoutAnimation = fragment.layoutAnimationController
            fragment.recyclerView.adapter = fragment.recyclerAdapter
        }
    }
}
