/*
 * Checks app start under Robolectric with native graphics. The first test finds the launcher
 * activity through the package manager and runs it. It advances the main looper by five seconds
 * and expects HomeActivity to have been started with CLEAR_TASK while the splash finishes. It then
 * opens Home from that exact intent, checks the native ad's headline, and draws the window into a
 * PNG under target/screens. The second test reads SplashScreen's private interstitialAd by
 * reflection, fires its failed-to-show callback, and expects Home all the same.
 */
package com.rendatra.video.downloader

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The launcher from the manifest, splash, interstitial, then Home; also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun launcherShowsSplashThenAdThenHome() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails the test unless exactly one activity answers the launcher intent.
        val info = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(info.name) as Class<AppCompatActivity>
        // setup() takes the activity through create, start and resume.
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // Moves the main looper's clock ahead by five seconds, running every delayed task that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // The flag test is a bit mask: any nonzero result means CLEAR_TASK is set.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(splash.isFinishing)

        @Suppress("UNCHECKED_CAST")
        val opened = Class.forName(next.component!!.className) as Class<AppCompatActivity>
        // visible() attaches the window so the decor view gets measured and laid out; without it
        // the width and height used for the bitmap below would be zero, and createBitmap throws on
        // zero.
        val home = Robolectric.buildActivity(opened, next).setup().visible().get()
        // Lets tasks posted during setup run, such as the native ad filling its placeholder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val ad = home.findViewById<FrameLayout>(R.id.homeNativeAd)
        assertEquals("Test ad", ad.findViewById<TextView>(R.id.ad_headline).text.toString())
        val root = home.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screens/home.png")
        // The parent folder is created first so that FileOutputStream can create the file.
        png.parentFile.mkdirs()
        // PNG is lossless, so the quality argument 100 has no effect.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** An interstitial that fails to show still leads to Home. */
    @Test
    fun adThatFailsToShowStillLeadsHome() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Runs the tasks posted during setup so the interstitial field is assigned before it is
        // read below.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if the field is still null.
        val ad = SplashScreen::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(splash) as InterstitialAd
        ad.fullScreenContentCallback.onAdFailedToShowFullScreenContent(AdError("not shown"))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
