package com.rendatra.video.downloader

import android.app.Activity
import android.app.DownloadManager
import android.app.Service
import android.content.BroadcastReceiver
import android.net.Uri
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

/** Starts [screen] and [uses] it: its downloads tab holds one [receiver]; once the screen is destroyed, no receiver and no poll of the tab is left. */
fun <T : Activity> assertTabReleasesPollAndReceiver(screen: Class<T>, receiver: Class<out BroadcastReceiver>, uses: (T) -> Unit = {}) {
    val timers = timerThreads()
    val controller = Robolectric.buildActivity(screen).setup()
    uses(controller.get())
    waitUntil("the tab's receiver") { receivers(receiver) == 1 }
    controller.pause().stop().destroy()
    assertEquals(0, receivers(receiver))
    waitUntil("the poll stopped") { (timerThreads() - timers).isEmpty() }
}

/** Queues one more download, half done, in [service]'s next slot: a service stopped before its first poll leaves that slot's [progress] at 0. */
fun assertStoppedServicePollsNoMore(service: Class<out Service>, ids: MutableList<Long>, names: MutableList<String>, name: String, progress: List<Double>) {
    val manager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java)
    val next = manager.enqueue(DownloadManager.Request(Uri.parse("https://video.example/next.mp4")))
    shadowOf(shadowOf(manager).getRequest(next)).apply { totalSize = 100; bytesSoFar = 50 }
    ids.add(next); names.add(name)
    Robolectric.buildService(service).create().startCommand(0, 2).destroy()
    Thread.sleep(300)
    assertEquals(listOf(0.0), progress.drop(1))
}
