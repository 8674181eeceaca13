/*
 * Loads statuses by calling showStatuses on the owner's fragment.
 */
package app.whatsapp.preload

class WhatsappStatusLoader(private val owner: WhatsappStatusLoadHandler) {
    suspend fun load() {
        owner.getFragment().showStatuses()
    }
}
