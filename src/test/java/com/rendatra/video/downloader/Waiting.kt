package com.rendatra.video.downloader

import android.app.Activity
import android.content.BroadcastReceiver
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper while background work (threads, AsyncTask, timers, IO coroutines) goes on, until [done] holds. */
fun waitUntil(what: String, timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Timer threads still running (java.util.Timer names its thread "Timer-N"). */
fun timerThreads() = Thread.getAllStackTraces().keys.filter { it.isAlive && it.name.startsWith("Timer-") }.toSet()

/** How many receivers of [type] are registered now. */
fun receivers(type: Class<out BroadcastReceiver>) =
    shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.count { type.isInstance(it.broadcastReceiver) }

/** Starts [screen]: its downloads tab holds one [receiver]; once the screen is destroyed, no receiver and no poll of the tab is left. */
fun assertTabReleasesPollAndReceiver(screen: Class<out Activity>, receiver: Class<out BroadcastReceiver>) {
    val timers = timerThreads()
    val controller = Robolectric.buildActivity(screen).setup()
    waitUntil("the tab's receiver") { receivers(receiver) == 1 }
    controller.pause().stop().destroy()
    assertEquals(0, receivers(receiver))
    waitUntil("the poll stopped") { (timerThreads() - timers).isEmpty() }
}
