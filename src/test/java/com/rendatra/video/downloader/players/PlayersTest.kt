/*
 * Checks that both video screens open the URI from their intent extra, keep a loading dialog up
 * while the video view is unprepared, and then close it and start playback in the prepared
 * callback. One helper runs the same steps for each screen with that screen's own extra key.
 */
package com.rendatra.video.downloader.players

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.widget.VideoView
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer
import com.rendatra.video.downloader.VideoPlayerStream.videoStreamer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    private fun <T : Activity> startsOncePrepared(player: Class<T>, key: String, uri: String) {
        val screen = Robolectric.buildActivity(player, Intent().putExtra(key, uri)).setup().get()
        val loading = ShadowDialog.getLatestDialog()
        val video = shadowOf(screen.findViewById<VideoView>(R.id.videoView1))
        assertEquals(uri, video.videoURIString)
        assertTrue(loading.isShowing)
        // This is checked before preparing, so the START state found later shows that playback
        // began in the prepared callback and not during setup.
        assertNotEquals(ShadowVideoView.START, video.currentVideoState)
        // Robolectric's video view never prepares media by itself, so the registered listener is
        // called by hand here to make the video ready.
        video.onPreparedListener.onPrepared(MediaPlayer())
        assertFalse(loading.isShowing)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    /** FacebookPlayer (id_value) and videoStreamer (message) show loading until the video is prepared, then play it. */
    @Test
    fun playersStartTheVideoOncePrepared() {
        startsOncePrepared(FacebookPlayer::class.java, "id_value", "/storage/emulated/0/Download/clip.mp4")
        startsOncePrepared(videoStreamer::class.java, "message", "https://video.twimg.com/clip.mp4")
    }
}
