/*
 * Plays a video from the URI string passed in the launching Intent's "message" extra. onCreate
 * shows a loading dialog, attaches a MediaController to the VideoView and gives it the parsed URI.
 * The player's prepared callback then closes the dialog and starts playback, so the dialog stays
 * up until preparation finishes.
 */
package com.rendatra.video.downloader.VideoPlayerStream

import android.app.ProgressDialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.rendatra.video.downloader.R

class videoStreamer : AppCompatActivity() {

    lateinit var videoplayer :VideoView
    lateinit var progress :ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_streamer)

        // The dialog is shown before the URI is set, and only the prepared listener below
        // dismisses it.
        progress= ProgressDialog(this)
        progress.setTitle(applicationContext.getString(R.string.loading))
        progress.show()
        videoplayer=findViewById(R.id.videoView1)
        // The Intent must carry extras or the !! throws here.
        var message=intent.extras!!.getString("message")
        var media :MediaController=MediaController(this)

        media.setAnchorView(videoplayer)
        media.setMediaPlayer(videoplayer)

        var uri: Uri= Uri.parse(message)
        videoplayer.setMediaController(media)
        videoplayer.setVideoURI(uri)
        videoplayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
            override fun onPrepared(mp: MediaPlayer?) {
                progress.dismiss()
                videoplayer.start()
            }
        })
    }
}
