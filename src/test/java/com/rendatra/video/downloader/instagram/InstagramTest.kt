/*
 * Robolectric tests for the Instagram screen's two tabs and its InstaService, with the pages the
 * app fetches handed to LocalSites and its downloads recorded by the shadow DownloadManager. The
 * URL tab turns a typed link into a DownloadManager request, while the downloads tab lists saved
 * files from the Download folder and the running downloads kept in InstaService's four static
 * lists (id, name, progress, size), which are matched index by index. Those lists,
 * HomeActivity.link and the fragments' static frameLayout fields outlive each activity, so reset()
 * clears them and deletes placed files before and after every test. Most checks follow a click
 * with frame() or waitUntil so that posted and background work has finished first.
 */
package com.rendatra.video.downloader.instagram

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.insta_downloads_fragment
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.url_fragment_insta
import com.rendatra.video.downloader.LocalSites
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer
import com.rendatra.video.downloader.services.InstaService
import com.rendatra.video.downloader.assertStoppedServicePollsNoMore
import com.rendatra.video.downloader.assertTabReleasesPollAndReceiver
import com.rendatra.video.downloader.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/**
 * The h1200dp qualifier gives a 1200dp-tall screen, so the RecyclerViews have room to lay out
 * every row that names() and childCount need to see.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class InstagramTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Fixed Download path on external storage; files written here are the ones the downloads tab
     * is expected to list.
     */
    private val folder = File("/storage/emulated/0/Download/")
    /**
     * Every file made by place() is recorded here, so reset() can delete it and the next test sees
     * only its own files.
     */
    private val placed = ArrayList<File>()

    /**
     * Running on both sides of each test keeps the state clean even when an earlier test stopped
     * midway.
     */
    @Before
    @After
    fun reset() {
        listOf(InstaService.insta_Id, InstaService.insta_name_d, InstaService.insta_Progress, InstaService.insta_size).forEach { it.clear() }
        HomeActivity.link = ""
        url_fragment_insta.frameLayout = null
        insta_downloads_fragment.frameLayout = null
        placed.forEach { it.delete() }
    }

    /**
     * The frame after setup gives the tabs' fragments their views before tab() is called.
     */
    private fun start(): Instagaram_main_activity {
        val activity = Robolectric.buildActivity(Instagaram_main_activity::class.java).setup().get()
        frame()
        return activity
    }

    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * single() fails unless exactly one fragment of type T is attached, and requireView() fails if
     * it has no view yet, so a missing tab shows up as an exception here.
     */
    private inline fun <reified T : Fragment> Instagaram_main_activity.tab(): View =
        supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    private fun names(list: RecyclerView): List<String> {
        // A frame first lets pending adapter changes reach the screen; names then come out in
        // on-screen order, which is what the ordering checks compare.
        frame()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.video_name).text.toString() }
    }

    private fun place(name: String, daysAhead: Int) = File(folder, name).also {
        // 1572864 bytes is 1.5 × 1024 × 1024, which the list shows as "(1.50 MB)".
        it.writeBytes(ByteArray(1572864))
        // Dating files days ahead puts them before any other file in the folder, so their order
        // depends only on daysAhead: a file at 2 sorts before one at 1.
        it.setLastModified(System.currentTimeMillis() + daysAhead * 86_400_000L)
        placed.add(it)
    }

    /**
     * The shadow lets tests read requests back and set their byte counts.
     */
    private fun downloadManager() = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /** A typed Instagram link -> og:video of the page -> request to Download/instaVideo<date>.mp4, InstaService, tab 1 marked; paste. */
    @Test
    fun linkTabDownloadsThePagesVideo() {
        // The og:video content holds &amp;, while the request URI is expected with a plain &, so
        // the entity has to be decoded before the request is made.
        LocalSites.serve("www.instagram.com/p/C1d2/" to LocalSites.page(
            "<!DOCTYPE html>\n<meta property=\"og:title\" content=\"A reel\" />\n" +
                "<meta property=\"og:video\" content=\"https://scontent.cdninstagram.com/v/clip.mp4?a=1&amp;b=2\" />\n"))
        val activity = start()
        val tab = activity.tab<url_fragment_insta>()
        val field = tab.findViewById<EditText>(R.id.editText2)
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "any text"))
        tab.findViewById<View>(R.id.paste_url_btn).performClick()
        assertEquals("any text", field.text.toString())

        field.setText("https://www.instagram.com/p/C1d2/")
        val from = System.currentTimeMillis() / 1000
        tab.findViewById<View>(R.id.button3).performClick()
        waitUntil("the request") { InstaService.insta_Id.isNotEmpty() }
        val request = shadowOf(downloadManager().getRequest(InstaService.insta_Id[0]))
        assertEquals("https://scontent.cdninstagram.com/v/clip.mp4?a=1&b=2", request.uri.toString())
        // The name carries the time of the request, to the second, so each download has its own file.
        val name = InstaService.insta_name_d.single()
        // The click may cross a second boundary, so each whole second from before the click to now
        // is turned into a candidate name through Date's toString(), and the real name must be one
        // of them.
        assertTrue(name, name in (from..System.currentTimeMillis() / 1000).map { "instaVideo" + Date(it * 1000) + ".mp4" })
        assertEquals(File(Environment.getExternalStorageDirectory(), "Download/$name"), File(request.destination.path!!))
        assertEquals(InstaService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        // compoundDrawables holds left, top, right and bottom, so index 2 is the marker drawn to
        // the right of the tab's text.
        assertNotNull(Instagaram_main_activity.tabText.compoundDrawables[2])
    }

    /**
     * A page without og:video, or with an unquoted og:video content, gives the wrong-video toast; a link the
     * DownloadManager refuses the try-again toast; other text the insta_url_download toast, and no fetch.
     */
    @Test
    fun linkTabRejectsPagesWithoutVideoAndOtherText() {
        LocalSites.serve(
            "www.instagram.com/p/private/" to LocalSites.page("<!DOCTYPE html>\n<meta property=\"og:title\" content=\"x\" />\n"),
            "www.instagram.com/p/unquoted/" to LocalSites.page("<!DOCTYPE html>\n<meta property=\"og:video\" content=https://scontent.cdninstagram.com/v/clip.mp4 >\n"),
            "www.instagram.com/p/relative/" to LocalSites.page("<!DOCTYPE html>\n<meta property=\"og:video\" content=\"/v/clip.mp4\" />\n"))
        val activity = start()
        val tab = activity.tab<url_fragment_insta>()
        val field = tab.findViewById<EditText>(R.id.editText2)
        for ((page, toast) in listOf(
            "private" to "Wrong Video URL or Private Video Can't be downloaded",
            "unquoted" to "Wrong Video URL or Private Video Can't be downloaded",
            "relative" to "Video Can't be downloaded! Try Again")) {
            // Clearing toasts first makes the wait below pass only on this page's toast, not on
            // the previous one's.
            ShadowToast.reset()
            field.setText("https://www.instagram.com/p/$page/")
            tab.findViewById<View>(R.id.button3).performClick()
            waitUntil("the toast for $page") { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            // The latest dialog must no longer be showing once the toast has appeared.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }

        // No pages are served for the non-Instagram link; the checks after it expect no recorded
        // request, no enqueued download and no queued id.
        LocalSites.serve()
        field.setText("https://example.com/p/C1d2/")
        tab.findViewById<View>(R.id.button3).performClick()
        // A single frame is enough here because the rejection comes without any fetch.
        frame()
        assertEquals(activity.getString(R.string.insta_url_download), ShadowToast.getTextOfLatestToast())
        assertTrue(LocalSites.requests.isEmpty())
        assertEquals(0, downloadManager().requestCount)
        assertTrue(InstaService.insta_Id.isEmpty())
    }

    /** insta*.mp4 newest first with size and date; running downloads; completion broadcast; play, share, delete. */
    @Test
    fun downloadsTabListsRunsAndActsOnFiles() {
        folder.mkdirs()
        val older = place("insta_j11_a.mp4", 1)
        val newer = place("insta_j11_b.mp4", 2)
        // Both are dated newest, but one lacks the insta prefix and the other the .mp4 ending, so
        // neither may be listed; the all{} check below enforces this.
        place("j11_other.mp4", 3)
        place("insta_j11_c.txt", 3)
        // Two running downloads are seeded straight into the lists, index by index: id 7 at 100%
        // and id 8 at 40%.
        InstaService.insta_Id.addAll(listOf(7L, 8L))
        InstaService.insta_name_d.addAll(listOf("insta.mp4", "insta.mp4"))
        InstaService.insta_Progress.addAll(listOf(100.0, 40.0))
        InstaService.insta_size.addAll(listOf("1.5 MB", "3 MB"))
        val activity = start()
        val tab = activity.tab<insta_downloads_fragment>()
        val saved = tab.findViewById<RecyclerView>(R.id.recycler_insta)
        val running = tab.findViewById<RecyclerView>(R.id.inDownloading_insta)
        waitUntil("both lists") { running.adapter != null && newer.name in names(saved) }
        val shown = names(saved)
        // Filtering to j11 ignores unrelated files already in the folder, leaving newer (2 days
        // ahead) before older (1 day ahead).
        assertEquals(listOf(newer.name, older.name), shown.filter { it.contains("j11") })
        assertTrue(shown.all { it.startsWith("insta") && it.endsWith(".mp4") })
        val first = saved.getChildAt(0)
        assertEquals("(1.50 MB)", first.findViewById<TextView>(R.id.video_size).text.toString())
        assertEquals(SimpleDateFormat("dd/MM/yy").format(Date(newer.lastModified())), first.findViewById<TextView>(R.id.date_created).text.toString())
        frame()
        assertEquals(listOf("100%", "40%"), (0 until running.childCount).map { running.getChildAt(it).findViewById<TextView>(R.id.d_progress).text.toString() })

        val newest = place("insta_j11_d.mp4", 3)
        // The completion broadcast for id 7 should drop index 0 from the running lists, leaving id
        // 8 at 40.0, and reload the saved list so that newest, 3 days ahead, comes first.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L))
        frame()
        assertEquals(listOf(8L), InstaService.insta_Id)
        assertEquals(listOf(40.0), InstaService.insta_Progress)
        assertEquals(newest.name, names(saved)[0])

        saved.getChildAt(0).findViewById<View>(R.id.play_btnn).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(FacebookPlayer::class.java.name, play.component!!.className)
        // The player gets the file's absolute path in the id_value extra.
        assertEquals(newest.absolutePath, play.getStringExtra("id_value"))

        // A long press opens the row's popup menu; its click listener is then called directly with
        // the chosen item.
        fun menu(item: Int) {
            saved.getChildAt(0).findViewById<View>(R.id.longClick).performLongClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }
        menu(R.id.share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and that intent's stream
        // is the file's URI.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.fromFile(newest), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        menu(R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frame()
        assertFalse(newest.exists())
        assertEquals(newer.name, names(saved)[0])
        assertEquals("Deleted Successfully", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    /** InstaService with one queued id: foreground notification, size and progress from DownloadManager, completion toast. */
    @Test
    fun instaServicePollsItsDownloadAndToastsAtTheEnd() {
        start()
        // Enqueuing on the system service makes the shadow record a request under a fresh id,
        // whose sizes are then set by hand.
        val id = (app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(DownloadManager.Request(Uri.parse("https://scontent.cdninstagram.com/v/clip.mp4")))
        val request = shadowOf(downloadManager().getRequest(id))
        request.totalSize = 2048
        // 512 of 2048 bytes is 25%, the progress expected below; the 2048-byte total is listed as
        // "2 kB".
        request.bytesSoFar = 512
        InstaService.insta_Id.add(id)
        InstaService.insta_name_d.add("insta.mp4")
        // startCommand(0, 1) passes no flags and start id 1.
        val service = Robolectric.buildService(InstaService::class.java).create().startCommand(0, 1).get()
        assertEquals("Video Downloader is Running", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
        waitUntil("the progress") { InstaService.insta_Progress == listOf(25.0) }
        assertEquals(listOf("2 kB"), InstaService.insta_size)
        // No toast may appear while the download is still partial.
        assertEquals(0, ShadowToast.shownToastCount())

        // Raising bytesSoFar to the total makes the next poll see a finished download.
        request.bytesSoFar = 2048
        waitUntil("the completion toast") { ShadowToast.getTextOfLatestToast() == "Download Completed Successfully" }

        assertStoppedServicePollsNoMore(InstaService::class.java, InstaService.insta_Id, InstaService.insta_name_d, "insta.mp4", InstaService.insta_Progress)
    }

    /** DOWNLOAD_COMPLETE to the manifest's MyReceiver brings up the Instagram screen and the download_completion toast. */
    @Test
    fun downloadCompleteBroadcastBringsUpInstagram() {
        // The broadcast carries no download id and no activity is open, so the start can only come
        // from the receiver declared in the manifest.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Instagaram_main_activity::class.java.name, started.component!!.className)
        // A bit-mask check, so other flags may be set as well.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals(app.getString(R.string.download_completion), ShadowToast.getTextOfLatestToast())
    }

    /** The downloads tab's poll and its receiver end with the screen. */
    @Test
    fun downloadsTabReleasesItsPollAndReceiver() {
        assertTabReleasesPollAndReceiver(Instagaram_main_activity::class.java, insta_downloads_fragment.InstaReceiver::class.java)
    }
}
