/*
 * Refreshes Image_Status_fragment's list from data it already holds. The empty-status text shows
 * only when f_name is empty, and the progress bar is hidden in every case.
 */
package com.rendatra.video.downloader.WhatsappStatusSaver.fragments

import android.view.View

class UpdateStatusListCoroutine(private val imageStatusFragment: Image_Status_fragment) {

        suspend operator fun invoke()  {

            if (imageStatusFragment.f_name.isEmpty()) {
                imageStatusFragment.noStatusTextView.setVisibility(View.VISIBLE)
            } else {
                imageStatusFragment.noStatusTextView.setVisibility(View.GONE)
            }
            imageStatusFragment.progress_bar.setVisibility(View.GONE)
            // The layout animation is attached before the adapter, so it runs when the new items
            // are first laid out.
            imageStatusFragment.recyclerView?.setLayoutAnimation(imageStatusFragment.layoutAnimationController)
            imageStatusFragment.recyclerView!!.setAdapter(imageStatusFragment.recyclerAdapter)
        }
}
