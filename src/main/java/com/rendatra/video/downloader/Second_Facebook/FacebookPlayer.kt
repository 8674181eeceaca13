/*
 * Plays a video from the String extra "id_value" in a VideoView with media controls and keeps the
 * screen on. A loading dialog opens first and is dismissed in the prepared listener, which also
 * starts playback, so the dialog stays up until the video can play.
 */
package com.rendatra.video.downloader.Second_Facebook

import android.app.ProgressDialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.rendatra.video.downloader.R

class FacebookPlayer : AppCompatActivity() {

    lateinit var back_btnn : ImageButton

    lateinit var progress : ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_facebook_player)

        // The layout is inflated here as a separate view so that keepScreenOn can be set on it
        // before it becomes the content.
        val view: View = layoutInflater.inflate(R.layout.activity_facebook_player, null)
        view.keepScreenOn = true
        setContentView(view)

        progress = ProgressDialog(this)

        progress.setTitle(getString(R.string.laoding))

        progress.show()

        val videoView = findViewById<VideoView>(R.id.videoView1)

        // The activity needs extras that hold "id_value" as a String, and a missing bundle or a
        // non-String value throws here or at the cast below.
        val bundle: Bundle = intent.extras!!
        val value = bundle.get("id_value")

        val mediaController = MediaController(this)

        mediaController.setAnchorView(videoView)

        val uri = Uri.parse(value as String)

        videoView.setMediaController(mediaController)

        videoView.setVideoURI(uri)

        videoView.requestFocus()

        videoView.setOnPreparedListener { mp: MediaPlayer ->
            progress.dismiss()

            videoView.start()
        }



    }


}
