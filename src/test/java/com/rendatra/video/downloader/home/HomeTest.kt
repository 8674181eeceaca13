/*
 * Robolectric tests that drive the home screen and its side screens (exit, rate us, more apps),
 * checking them mostly by the intents they start rather than by screens actually shown. Each test
 * builds fresh activities through open(), presses views and takes the resulting intent off the
 * queue with opened(). HomeActivity.link is static state that a typed link passes through, so
 * clearLink() resets it after every test to keep one test's link out of the next.
 */
package com.rendatra.video.downloader.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.rendatra.video.downloader.AllDownloads.allDownloads
import com.rendatra.video.downloader.Exit.exitActivity
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.More_apps.moreApps
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.RateUs.rate_us_act
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main
import com.rendatra.video.downloader.WhatsappStatusSaver.WhatsApp_Main_activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun clearLink() {
        // A link left behind when an assertion fails midway would otherwise reach the next test.
        HomeActivity.link = ""
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idling the main looper
     * for 100 ms then runs posted and short-delayed work before the test reads any view.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * nextStartedActivity removes the oldest recorded start from the shadow's queue, so each call
     * returns a different intent, and null once none is left.
     */
    private fun opened(from: Activity) = shadowOf(from).nextStartedActivity

    /**
     * The headline is looked up inside the given placeholder frame, so two ads on one screen are
     * told apart by their placeholders.
     */
    private fun adHeadline(screen: Activity, placeholder: Int) =
        screen.findViewById<FrameLayout>(placeholder).findViewById<TextView>(R.id.ad_headline).text.toString()

    /** Each Home button opens its screen; Back opens the exit screen. */
    @Test
    fun buttonsOpenTheirScreensAndBackOpensExit() {
        // One Home instance serves every click; each click records one start and opened() consumes
        // it, so each assertion sees only the intent of its own button.
        val home = open(HomeActivity::class.java)
        mapOf(
            R.id.facebook_btn to Facebook_main_Activity::class.java,
            R.id.instagram_btn to Instagaram_main_activity::class.java,
            R.id.twitter_btn to Twitter_main::class.java,
            R.id.whatsapp_btn to WhatsApp_Main_activity::class.java,
            R.id.all_downloads_btn to allDownloads::class.java,
            R.id.rate_us_btn to rate_us_act::class.java,
            R.id.more_apps_btn to moreApps::class.java,
        ).forEach { (button, screen) ->
            home.findViewById<View>(button).performClick()
            assertEquals(screen.name, opened(home).component!!.className)
        }
        // Back comes last, after the queue has been drained, so the next intent taken is the exit
        // screen's.
        home.onBackPressed()
        assertEquals(exitActivity::class.java.name, opened(home).component!!.className)
    }

    /** A link typed on Home opens its screen, whose URL tab takes it into its field and clears HomeActivity.link. */
    @Test
    fun typedLinkReachesTheUrlFieldOfItsScreen() {
        // Each link gets a new Home instance, so nothing from the previous round is left in the
        // field or in the start queue.
        listOf(
            "https://www.facebook.com/watch/?v=1" to Facebook_main_Activity::class.java,
            "https://www.instagram.com/p/abc/" to Instagaram_main_activity::class.java,
            "https://twitter.com/someone/status/1" to Twitter_main::class.java,
        ).forEach { (link, screen) ->
            val home = open(HomeActivity::class.java)
            home.findViewById<EditText>(R.id.home_link).setText(link)
            home.findViewById<View>(R.id.home_go_btn).performClick()
            val started = opened(home)
            assertEquals(screen.name, started.component!!.className)
            // Passing the started intent to the target hands it the link as a real start would, so
            // its URL tab can fill editText2.
            val target = open(screen, started)
            assertEquals(link, target.findViewById<EditText>(R.id.editText2).text.toString())
            assertEquals("", HomeActivity.link)
        }
    }

    /** The exit screen shows its ad; Exit leaves, Back returns (both finish it, neither opens a screen). */
    @Test
    fun exitShowsAdAndLeavesOrGoesBack() {
        // Two separate instances are needed because the first button already finishes the screen.
        val leave = open(exitActivity::class.java)
        assertEquals("Test ad", adHeadline(leave, R.id.fl_adplaceholder_exit))
        leave.findViewById<View>(R.id.exit_yes_btn).performClick()
        assertTrue(leave.isFinishing)
        assertNull(opened(leave))
        val back = open(exitActivity::class.java)
        back.findViewById<View>(R.id.exit_no_btn).performClick()
        assertTrue(back.isFinishing)
        assertNull(opened(back))
    }

    /** Rate us shows its ad and opens the app's store page. */
    @Test
    fun rateUsShowsAdAndOpensStorePage() {
        val rate = open(rate_us_act::class.java)
        assertEquals("Test ad", adHeadline(rate, R.id.fl_adplaceholder45))
        rate.findViewById<View>(R.id.rate_btn).performClick()
        val store = opened(rate)
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store page is reached through a market: URI carrying the app's package name.
        assertEquals(Uri.parse("market://details?id=com.rendatra.video.downloader"), store.data)
    }

    /** More apps shows both ads. */
    @Test
    fun moreAppsShowsBothAds() {
        val more = open(moreApps::class.java)
        assertEquals("Test ad", adHeadline(more, R.id.fl_adplaceholder_more_one))
        assertEquals("Test ad", adHeadline(more, R.id.fl_adplaceholder_more_two))
    }
}
