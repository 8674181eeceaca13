/*
 * Checks the allDownloads screen against real files in the Download folder. put writes each file
 * with a chosen size and modification time and records it in made. removeFiles deletes those files
 * after every test. open builds the screen, waits until its list has an adapter, and lets rows lay
 * out. rows, text and shows then read what is on screen. The tests cover the empty state, ordering
 * and formatting, play, share, delete and back, and a refused media broadcast.
 */
package com.rendatra.video.downloader.alldownloads

import android.app.DownloadManager
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.rendatra.video.downloader.AllDownloads.allDownloads
import com.rendatra.video.downloader.Helper.MyReceiver
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer
import com.rendatra.video.downloader.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AllDownloadsTest {
    private val folder = File("/storage/emulated/0/Download/")
    private val made = ArrayList<File>()

    @After
    fun removeFiles() {
        made.forEach { it.delete() }
    }

    /** Puts a file of [bytes] bytes in the Download folder, last modified at noon UTC of 13 September 2020 plus [days]. */
    private fun put(name: String, bytes: Int, days: Int) = File(folder, name).also {
        folder.mkdirs()
        it.writeBytes(ByteArray(bytes))
        // 86_400_000 ms is one day; days is an Int, but the Long literal makes the product a Long.
        // Noon keeps the calendar date the same for any time zone up to 11 hours from UTC.
        it.setLastModified(1_599_998_400_000L + days * 86_400_000L)
        made.add(it)
    }

    private fun open(): Pair<allDownloads, RecyclerView> {
        val screen = Robolectric.buildActivity(allDownloads::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        // The adapter may still be unset when setup() returns, so this polls with the main looper
        // running; the 100 ms idle after it lets the rows lay out.
        waitUntil("the list") { list.adapter != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return screen to list
    }

    /**
     * Only children that are laid out are returned, not every adapter item.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Searches the view tree depth first for a TextView whose text equals the given string
     * exactly.
     */
    private fun shows(view: View, text: String): Boolean = view is TextView && view.text.toString() == text ||
        view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) }

    /** No .mp4 gives the no-download text; else every .mp4 of the Download folder, newest first, with size and date. */
    @Test
    fun listsMp4NewestFirstWithSizeAndDate() {
        val (empty, emptyList) = open()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.noDownload).visibility)
        assertEquals(0, emptyList.adapter!!.itemCount)

        put("all_old.mp4", 5_000_000, 0)
        put("all_new.mp4", 1_048_576, 1)
        // Newer than both videos but not .mp4, so it must not appear.
        put("all_newest.txt", 10, 2)
        val (screen, list) = open()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.noDownload).visibility)
        val rows = rows(list)
        assertEquals(listOf("all_new.mp4", "all_old.mp4"), rows.map { text(it, R.id.video_name) })
        // Sizes use 1 MB = 1 048 576 bytes with two decimals: 1 048 576 gives 1.00, and 5 000 000
        // / 1 048 576 = 4.768 rounds to 4.77.
        assertEquals(listOf("(1.00 MB)", "(4.77 MB)"), rows.map { text(it, R.id.video_size) })
        // Format dd/MM/yy: days 1 gives 14/09/20 and days 0 gives 13/09/20, newest first.
        assertEquals(listOf("14/09/20", "13/09/20"), rows.map { text(it, R.id.date_created) })
    }

    /** A row plays in FacebookPlayer, shares through a chooser, deletes after the confirm; Back returns Home. */
    @Test
    fun rowPlaysSharesDeletesAndBackReturnsHome() {
        val old = put("all_old.mp4", 1000, 0)
        val new = put("all_new.mp4", 1000, 1)
        val (screen, list) = open()
        // Destructuring needs at least two laid-out rows; the first is all_new.mp4, being one day
        // newer.
        val (first, second) = rows(list)
        fun menu(row: View, item: Int) {
            row.findViewById<View>(R.id.longClick).performLongClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        }

        first.findViewById<View>(R.id.play_btnn).performClick()
        val play = shadowOf(screen).nextStartedActivity
        assertEquals(FacebookPlayer::class.java.name, play.component!!.className)
        // The player gets the file's absolute path in the id_value extra.
        assertEquals(new.absolutePath, play.getStringExtra("id_value"))

        menu(first, R.id.share)
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.fromFile(new), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        menu(second, R.id.delete)
        // The file must still exist before confirming, so the menu item alone deletes nothing.
        assertTrue(old.exists())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Gives the deletion and list refresh time to run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(old.exists())
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(shows(screen.window.decorView, "Deleted Successfully"))

        // Both the system Back and back_btn must start HomeActivity and finish this screen.
        screen.onBackPressed()
        assertEquals(HomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        val (again, _) = open()
        again.findViewById<View>(R.id.back_btn).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    /** On storage that is not emulated: the system refuses the media-mounted broadcast, and neither the screen nor the receiver fails. */
    @Test
    fun refusedMediaBroadcastIsNoCrash() {
        // Storage is reported as not emulated before the screen opens.
        ShadowEnvironment.setIsExternalStorageEmulated(false)
        val (screen, _) = open()
        // A context whose every sendBroadcast throws SecurityException.
        val refusing = object : ContextWrapper(screen.application) {
            override fun sendBroadcast(intent: Intent) = throw SecurityException("Permission Denial: not allowed to send broadcast ${intent.action}")
        }
        // resetExternalStorageMedia returns true even though the broadcast throws inside it.
        assertTrue(screen.resetExternalStorageMedia(refusing))
        MyReceiver().onReceive(refusing, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // The receiver starts Instagaram_main_activity through the wrapped application despite the
        // refused broadcast.
        assertEquals(Instagaram_main_activity::class.java.name, shadowOf(screen.application).nextStartedActivity.component!!.className)
    }
}
