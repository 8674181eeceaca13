package app.whatsapp.preload

import com.rendatra.video.downloader.WhatsappStatusSaver.fragments.Download_fragment

/**
 * Hands WhatsappDownloadsLoader the saved-statuses fragment it works for.
 */
class WhatsappDownloadsLoadHandler(private val fragment: Download_fragment) {
    fun getFragment(): Download_fragment {
        return fragment
    }
}
