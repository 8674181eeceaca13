/*
 * Drives the Twitter downloader screen under Robolectric against pages served locally by
 * LocalSites. A typed or pasted tweet link is looked up, and the qualities found are offered in a
 * dialog or bottom sheet. The chosen one is queued with DownloadManager and tracked by
 * TwitterService through the shared lists T_Id, TProgress, T_name_d and T_size_d, whose entries at
 * one index describe one download. The downloads tab is checked against real files this test
 * writes to the public Download folder. reset runs around every test and clears those lists, the
 * fragments' static fields, HomeActivity.link and the written files.
 */
package com.rendatra.video.downloader.twitter

import android.app.Dialog
import android.app.DownloadManager
import android.app.Notification
import android.content.ClipData
import android.content.ClipboardManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.htetznaing.lowcostvideo.LowCostVideo
import com.htetznaing.lowcostvideo.Model.XModel
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.LocalSites
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main
import com.rendatra.video.downloader.TwitterDownloader.fragments.fragment_downloads_twitter
import com.rendatra.video.downloader.TwitterDownloader.fragments.fragment_twitter_neww
import com.rendatra.video.downloader.VideoPlayerStream.videoStreamer
import com.rendatra.video.downloader.services.TwitterService
import com.rendatra.video.downloader.services.TwitterService.Companion.TProgress
import com.rendatra.video.downloader.services.TwitterService.Companion.T_Id
import com.rendatra.video.downloader.services.TwitterService.Companion.T_name_d
import com.rendatra.video.downloader.services.TwitterService.Companion.T_size_d
import com.rendatra.video.downloader.assertStoppedServicePollsNoMore
import com.rendatra.video.downloader.assertTabReleasesPollAndReceiver
import com.rendatra.video.downloader.waitUntil
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TwitterTest {
    /**
     * Files written by put land in the folder the downloads tab lists, and mine remembers them so
     * reset can delete them again.
     */
    private val dir = File("/storage/emulated/0/Download/")
    private val mine = ArrayList<File>()

    /**
     * This runs both before and after each test because everything it clears is static and would
     * otherwise carry over between tests in the same process.
     */
    @Before
    @After
    fun reset() {
        // Typed as MutableList<*> so that a single clear call covers lists with different element
        // types.
        listOf<MutableList<*>>(T_Id, TProgress, T_name_d, T_size_d).forEach { it.clear() }
        HomeActivity.link = ""
        fragment_twitter_neww.twitterDownloadID = 0
        // The fragments keep views and the running id in static fields that outlive an activity,
        // so they are nulled to leave nothing from an earlier test's screen.
        fragment_twitter_neww.frameLayout = null
        fragment_downloads_twitter.frameLayout = null
        fragment_downloads_twitter.listFile = null
        mine.forEach { it.delete() }
    }

    private fun start() = Robolectric.buildActivity(Twitter_main::class.java).setup().get()

    /**
     * The shadow keeps every enqueued request, so the tests read a download's URI and destination
     * back by its id.
     */
    private fun downloads(a: Twitter_main) = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /**
     * Runs the main-looper tasks due within the next 100 ms, a step fine enough to walk through
     * the tab's 500 ms refresh.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Types [text] into the link field, taps Download and waits out get_link's 1 s delay and the lookup. */
    private fun lookUp(a: Twitter_main, text: String, done: () -> Boolean): Dialog {
        a.findViewById<EditText>(R.id.editText2).setText(text)
        a.findViewById<View>(R.id.button3).performClick()
        // Robolectric's main looper runs delayed tasks only when idled, so get_link's delayed
        // lookup starts only here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil(text, done = done)
        // This is simply the latest dialog, so each caller's done condition must make sure the
        // result dialog has replaced the loading one.
        return ShadowDialog.getLatestDialog()
    }

    /** Three qualities -> sheet showing each file's size beside the button that downloads it. */
    @Test
    fun tweetWithThreeQualitiesDownloadsTheChosenOne() {
        // Each triple holds a quality, a body length and the text the sheet should show. For
        // example, 3072 bytes / 1024 gives "3 kB", and 2560 gives "2.5 kB".
        val files = listOf(Triple("1280x720", 3072, "3 kB"), Triple("640x360", 2560, "2.5 kB"), Triple("320x180", 1024, "1 kB"))
        fun link(q: String) = "https://video.twimg.com/ext_tw_video/1/pu/vid/$q/a.mp4"
        // Best quality first, as the sheet expects; its size answers last, yet the sizes land in list order.
        LocalSites.serve("twitter.com/user/status/1" to LocalSites.page(files.joinToString("") { "<video src=\"${link(it.first)}\">" }),
            *files.map { (q, n) -> "video.twimg.com" + link(q).substringAfter(".com") to
                MockResponse().setBody(Buffer().write(ByteArray(n))).setHeadersDelay(if (n == 3072) 300L else 0L, TimeUnit.MILLISECONDS) }.toTypedArray())
        val a = start()
        // The link is looked up afresh in every round so each button is clicked on a newly opened
        // sheet, and round i queues the i-th id in T_Id.
        listOf(R.id.sd_btn to R.id.fileSize_sd, R.id.hd_btn to R.id.fileSize_hd, R.id.hdd_btn to R.id.fileSize_hdd).forEachIndexed { i, (button, size) ->
            val sheet = lookUp(a, "https://twitter.com/user/status/1") { ShadowDialog.getLatestDialog().let { it is BottomSheetDialog && it.isShowing } }
            val shown = sheet.findViewById<TextView>(size).text.toString()
            sheet.findViewById<View>(button).performClick()
            // Reading the request through T_Id[i] proves the screen appended each new download id
            // in click order.
            val request = shadowOf(downloads(a).getRequest(T_Id[i]))
            // The size text is matched to whichever file this button actually queued, so the check
            // holds however buttons map to qualities.
            assertEquals(files.single { link(it.first) == request.uri.toString() }.third, shown)
            // Every quality is saved under the same name, Download/twitter.mp4, on external
            // storage.
            assertEquals(File(Environment.getExternalStorageDirectory(), "Download/twitter.mp4"), File(request.destination.path!!))
            // Each click starts TwitterService, and nextStartedService consumes that start so the
            // next round checks its own.
            assertEquals(TwitterService::class.java.name, shadowOf(a).nextStartedService.component!!.className)
        }
        // Compared as sets, so all three URLs must have been queued whatever order the buttons
        // took.
        assertEquals(files.map { link(it.first) }.toSet(), T_Id.map { downloads(a).getRequest(it).let { r -> shadowOf(r).uri.toString() } }.toSet())
        assertEquals(listOf("twitter.mp4", "twitter.mp4", "twitter.mp4"), T_name_d)
        // Index 2 of compoundDrawables is the right-hand drawable (left, top, right, bottom),
        // which the tab label carries once downloads are queued.
        assertNotNull(Twitter_main.tabText.compoundDrawables[2])
    }

    /** Branches: one link -> download/watch dialog; no link -> private; other text -> hint; "Loading..." never stays. */
    @Test
    fun lookupBranches() {
        val video = "https://video.twimg.com/ext_tw_video/1/pu/vid/640x360/a.mp4"
        LocalSites.serve("twitter.com/user/status/2" to LocalSites.page("<video src=\"$video\">"),
            "twitter.com/user/status/3" to LocalSites.page("<p>no video</p>"))
        val a = start()
        // Looks at every shown progress dialog, not only the latest, because a later dialog would
        // hide a leftover "Loading..." from getLatestDialog.
        val loading = { ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing } }
        val dialog = { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing } }
        lookUp(a, "https://twitter.com/user/status/2", dialog).findViewById<View>(R.id.download_btn)!!.performClick()
        assertEquals(video, shadowOf(downloads(a).getRequest(T_Id.single())).uri.toString())
        // After the download button on the one-quality dialog, no progress dialog may still be
        // showing.
        assertFalse(loading())
        lookUp(a, "https://twitter.com/user/status/2", dialog).findViewById<View>(R.id.watch_btn)!!.performClick()
        // Watch opens videoStreamer with the link under "message", the key PlayersTest feeds that
        // screen.
        val watch = shadowOf(a).nextStartedActivity
        assertEquals(videoStreamer::class.java.name, watch.component!!.className)
        assertEquals(video, watch.getStringExtra("message"))
        // The page for status 3 has no video tag, which must end in the private-video toast.
        lookUp(a, "https://twitter.com/user/status/3") { ShadowToast.getTextOfLatestToast() == "This Video is Private" }
        assertFalse(loading())
        // A non-Twitter link is rejected on the click itself, with no delay or lookup, so the
        // toast is read without idling.
        a.findViewById<EditText>(R.id.editText2).setText("https://example.com/v/1")
        a.findViewById<View>(R.id.button3).performClick()
        assertEquals(a.getString(R.string.twitter_url_download), ShadowToast.getTextOfLatestToast())
    }

    private val loading = { ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing } }

    private fun sheet() = ShadowDialog.getLatestDialog().let { it is BottomSheetDialog && it.isShowing }

    /**
     * single() fails unless the screen holds exactly one such fragment.
     */
    private fun fragment(a: Twitter_main) = a.supportFragmentManager.fragments.filterIsInstance<fragment_twitter_neww>().single()

    /** Serves tweet [n] with one video per quality in [qs], each answered by [video]. */
    private fun tweet(n: Int, qs: List<String>, video: () -> MockResponse) {
        fun link(q: String) = "https://video.twimg.com/ext_tw_video/$n/pu/vid/$q/a.mp4"
        // video() is called once per quality, so each URL gets its own response. sizeProbeOutcomes
        // serves tweet 4 a second time to change how its videos answer.
        LocalSites.serve("twitter.com/user/status/$n" to LocalSites.page(qs.joinToString("") { "<video src=\"${link(it)}\">" }),
            *qs.map { "video.twimg.com" + link(it).substringAfter(".com") to video() }.toTypedArray())
    }

    /** Size probes: a zero length retries the pasted link itself; no length ends the lookup; four qualities open the sheet. */
    @Test
    fun sizeProbeOutcomes() {
        val qs = listOf("1280x720", "640x360")
        // A bare MockResponse has an empty body with Content-Length 0, so each quality probes as
        // zero bytes.
        tweet(4, qs) { MockResponse() }
        val a = start()
        (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "https://twitter.com/user/status/4"))
        // Takes the link from the clipboard instead of the text field, the path whose zero-size
        // result retries the pasted link.
        a.findViewById<View>(R.id.paste_url_btn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Waits until the fragment's counter reaches 2, one for each quality served.
        waitUntil("zero sizes") { fragment(a).counter == 2 }
        // Re-serves the same videos with 2048-byte bodies, so the retry finds a real size: 2048 /
        // 1024 gives "2 kB".
        tweet(4, qs) { LocalSites.page("x".repeat(2048)) }
        // Each poll idles a further second so the retry's delayed lookup gets to run.
        waitUntil("retry of the pasted link") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); sheet() }
        assertEquals("2 kB", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.fileSize_sd).text.toString())

        // A chunked body is sent without a Content-Length header, which gives the probe no length
        // at all.
        tweet(5, qs) { MockResponse().setChunkedBody("x".repeat(2048), 512) }
        lookUp(a, "https://twitter.com/user/status/5") { ShadowToast.getTextOfLatestToast() == "No video found, Or invalid url" && !loading() }

        // With four qualities of 1024 bytes each, the result must be the bottom sheet, with the
        // loading dialog closed.
        tweet(6, listOf("1920x1080", "1280x720", "640x360", "320x180")) { LocalSites.page("x".repeat(1024)) }
        lookUp(a, "https://twitter.com/user/status/6") { sheet() && !loading() }
    }

    /** One-quality results without a video (no list, or a link-less entry): message, "Loading..." closed, no crash. */
    @Test
    fun oneQualityResultWithoutVideo() {
        val f = fragment(start())
        // null and a list whose one XModel carries no link are the two results without a video.
        listOf(null, arrayListOf(XModel())).forEach {
            // Starts a lookup the way the screen does, so that its result can then be delivered by
            // hand.
            f.get_link("https://twitter.com/user/status/7")
            // Fetches the listener from xGetter's private field and calls it directly, so the
            // result carries exactly this list.
            ReflectionHelpers.getField<LowCostVideo.OnTaskCompleted>(f.xGetter, "listener").onTaskCompleted(it, false)
            assertEquals("No video found, Or invalid url", ShadowToast.getTextOfLatestToast())
            assertFalse(loading())
        }
    }

    /**
     * Writes a zero-filled file of the given length, sets its modification time and records it in
     * mine for reset.
     */
    private fun put(name: String, bytes: Int, time: Long) =
        File(dir, name).apply { writeBytes(ByteArray(bytes)); setLastModified(time); mine.add(this) }

    /**
     * Only rows currently laid out as children are returned; rows scrolled out of view are missed.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Collects the text of every TextView under this view, depth first.
     */
    private fun View.texts(): List<String> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull((this as? TextView)?.text?.toString())

    /** twitter*.mp4 newest first with size; the running download; completion broadcast; play, share, delete. */
    @Test
    fun downloadsTabListsRunningAndSavedVideos() {
        dir.mkdirs()
        val now = System.currentTimeMillis()
        // 1 shl 20 is 1,048,576 bytes, listed as (1.00 MB), and the file is dated a day back.
        val old = put("twitter_t4_old.mp4", 1 shl 20, now - 86_400_000)
        // 5 shl 19 is 2,621,440 bytes, listed as (2.50 MB). Dated a minute back, it sorts above
        // old.
        val new = put("twitter_t4_new.mp4", 5 shl 19, now - 60_000)
        // Neither a .txt file nor an .mp4 whose name does not start with twitter may appear in the
        // list.
        put("twitter_t4.txt", 10, now)
        put("t4_twitter.mp4", 10, now)
        // Fills the service's lists with one running download, id 7, at 97.5 %, which its row
        // shows as "97%".
        T_Id.add(7); T_name_d.add("twitter.mp4"); TProgress.add(97.5); T_size_d.add("2 MB")
        fragment_twitter_neww.twitterDownloadID = 7
        val a = start()
        val saved = a.findViewById<RecyclerView>(R.id.recycler_twitter)
        val running = a.findViewById<RecyclerView>(R.id.recycler_twitter_downloading)
        waitUntil("both lists") { frame(); running.adapter != null && rows(saved).any { it.text(R.id.video_name) == new.name } }
        assertEquals(listOf("twitter.mp4", "2 MB", "97%"), listOf(R.id.video_name, R.id.video_size, R.id.d_progress).map { rows(running).single().text(it) })
        fun listed() = rows(saved).map { it.text(R.id.video_name) to it.text(R.id.video_size) }
        assertTrue(listed().all { it.first.startsWith("twitter") && it.first.endsWith(".mp4") })
        // Only this test's files are compared, since the folder can hold others, and the newer
        // file must come first.
        assertEquals(listOf(new.name to "(2.50 MB)", old.name to "(1.00 MB)"), listed().filter { it.first.startsWith("twitter_t4") })

        a.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L)) // another site's download
        frame()
        // A completion for an id not in T_Id must leave the list as it was.
        assertEquals(listOf(7L), T_Id)
        // 3 shl 19 is 1,572,864 bytes. Dated now, this file must head the list once the completion
        // rescans the folder.
        val done = put("twitter_t4_done.mp4", 3 shl 19, now)
        a.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L))
        // The list's own 500 ms refresh rebuilds it from the service's lists, now emptied.
        waitUntil("running list emptied") { frame(); running.childCount == 0 }
        // Completing id 7 also stops TwitterService.
        assertEquals(TwitterService::class.java.name, shadowOf(a).nextStoppedService.component!!.className)
        assertEquals(listOf(done.name, new.name, old.name), listed().map { it.first }.filter { it.startsWith("twitter_t4") })

        val row = rows(saved).single { it.text(R.id.video_name) == new.name }
        // Play opens FacebookPlayer with the file's absolute path under "id_value", the key
        // PlayersTest uses.
        row.findViewById<View>(R.id.play_btnn).performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(FacebookPlayer::class.java.name, play.component!!.className)
        assertEquals(new.absolutePath, play.getStringExtra("id_value"))
        // Opens the row's popup by long click, then picks an item through the popup's click
        // listener, as a tap on it would.
        fun menu(item: Int) {
            row.findViewById<View>(R.id.longClick).performLongClick()
            ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(item)) }
        }
        menu(R.id.share)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the SEND intent that carries the file's URI.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.fromFile(new), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Delete asks first, so the file is still present until the dialog's positive button is
        // clicked.
        menu(R.id.delete)
        assertTrue(new.exists())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frame()
        assertFalse(new.exists())
        assertFalse(listed().any { it.first == new.name })
        // The message is searched for among all texts under the content view.
        assertTrue(a.findViewById<View>(android.R.id.content).texts().contains("Deleted Successfully"))
    }

    /** TwitterService: foreground notification; size and progress of slot 0; completion toast on the Twitter screen. */
    @Test
    fun serviceReportsProgressAndToastsOnTwitterScreen() {
        val a = start()
        val manager = a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The request is enqueued through the manager itself so that its shadow can set the sizes
        // the service reads.
        val id = manager.enqueue(DownloadManager.Request(Uri.parse("https://video.twimg.com/ext_tw_video/1/pu/vid/640x360/a.mp4")))
        val request = shadowOf(shadowOf(manager).getRequest(id))
        // The total is 2 MiB and 512 KiB has arrived, so 2^19 / 2^21 gives 25.0 in TProgress[0]
        // and "2 MB" in T_size_d[0].
        request.totalSize = 2L shl 20
        request.bytesSoFar = 1L shl 19
        T_Id.add(id); T_name_d.add("twitter.mp4")
        val service = Robolectric.buildService(TwitterService::class.java).create().startCommand(0, 1).get()
        assertEquals("Video Downloader is Running", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        waitUntil("progress") { TProgress[0] == 25.0 }
        assertEquals("2 MB", T_size_d[0])
        // Bytes so far now equal the total, which must produce the completion toast.
        request.bytesSoFar = 2L shl 20
        waitUntil("completion toast") { ShadowToast.getTextOfLatestToast() == "Download Completed Successfully" }
        // Reads Toast's private mContext to check that the toast was made with the Twitter
        // activity as its context.
        assertSame(a, ReflectionHelpers.getField<Context>(ShadowToast.getLatestToast(), "mContext"))

        assertStoppedServicePollsNoMore(TwitterService::class.java, T_Id, T_name_d, "twitter.mp4", TProgress)
    }

    /** The downloads tab's poll and its receiver end with the screen. */
    @Test
    fun downloadsTabReleasesItsPollAndReceiver() {
        assertTabReleasesPollAndReceiver(Twitter_main::class.java, fragment_downloads_twitter.TwitterReceiver::class.java)
    }
}
