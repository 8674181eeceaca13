package app.whatsapp.preload

import com.rendatra.video.downloader.WhatsappStatusSaver.fragments.Image_Status_fragment

/**
 * Hands WhatsappStatusLoader the status fragment it works for.
 */
class WhatsappStatusLoadHandler(private val fragment: Image_Status_fragment) {
    fun getFragment(): Image_Status_fragment {
        return fragment
    }
}
