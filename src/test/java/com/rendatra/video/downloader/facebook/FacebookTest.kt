/*
 * Checks Facebook_main_Activity's URL, browser and downloads tabs and the BackgroundDownload
 * service under Robolectric. Link lookups go to LocalSites, whose served page a test writes with
 * lookup() and whose recorded request bodies the tests compare. BackgroundDownload keeps four
 * parallel static lists, where index i describes one download's id, name, progress and size. Those
 * lists are shared with the downloads tab, and track() fills them directly. Those lists, with
 * static fields on the fragments, HomeActivity and the clipboard, outlive a single test, so
 * reset() clears them both before and after each test. Files placed in the Download folder are
 * deleted in tearDown.
 */
package com.rendatra.video.downloader.facebook

import android.Manifest
import android.app.DownloadManager
import android.app.Notification
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.LocalSites
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity
import com.rendatra.video.downloader.Second_Facebook.Fragments.Browser_fragment
import com.rendatra.video.downloader.Second_Facebook.Fragments.Downloads_fragment_facebook
import com.rendatra.video.downloader.Second_Facebook.Fragments.Url_fragment
import com.rendatra.video.downloader.VideoPlayerStream.videoStreamer
import com.rendatra.video.downloader.services.BackgroundDownload
import com.rendatra.video.downloader.assertStoppedServicePollsNoMore
import com.rendatra.video.downloader.assertTabReleasesPollAndReceiver
import com.rendatra.video.downloader.waitUntil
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    private val app = RuntimeEnvironment.getApplication()
    private val downloads = app.getSystemService(DownloadManager::class.java)
    private val folder = File("/storage/emulated/0/Download/")
    private val placed = ArrayList<File>()
    /**
     * Both links carry an & so the tests can check unescaping: lookup writes it as &amp; in the
     * page, while assertDownload expects the raw & in the enqueued URI.
     */
    private val sd = "https://video.example/sd.mp4?a=1&b=2"
    private val hd = "https://video.example/hd.mp4?a=1&b=2"

    @Before
    fun setUp() {
        // Both storage permissions are granted before every test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        folder.mkdirs()
        reset()
    }

    @After
    fun tearDown() {
        reset()
        placed.forEach { it.delete() }
    }

    private fun reset() {
        // Clears the four parallel lists together so their indexes keep lining up.
        listOf(BackgroundDownload.f_Id, BackgroundDownload.f_name_d, BackgroundDownload.fProgress, BackgroundDownload.f_size_d).forEach { it.clear() }
        Browser_fragment.faceBookDownloadID = 0
        Url_fragment.frameLayout = null
        Downloads_fragment_facebook.frameLayout = null
        HomeActivity.link = ""
        // A link left on the clipboard is looked up as soon as the activity starts (the first test
        // relies on this), so it is cleared between tests.
        app.getSystemService(ClipboardManager::class.java).clearPrimaryClip()
    }

    /** The lookup site's answer, holding the SD and/or HD link the way it marks them. */
    private fun lookup(sdLink: Boolean, hdLink: Boolean) = LocalSites.serve("fdown.net/download.php" to LocalSites.page(
        (if (sdLink) "<a id=\"sdlink\" href=\"${sd.replace("&", "&amp;")}\" download=\"sd\">SD</a>" else "") +
            (if (hdLink) "<a id=\"hdlink\" href=\"${hd.replace("&", "&amp;")}\" download=\"hd\">HD</a>" else "")))

    private fun start() = Robolectric.buildActivity(Facebook_main_Activity::class.java).setup().get()

    /**
     * single() fails unless the pager holds exactly one fragment of type T; requireView() throws
     * if its view is gone.
     */
    private inline fun <reified T : Fragment> Facebook_main_Activity.tab(): View =
        supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    private fun sheet(): BottomSheetDialog {
        // The lookup answer arrives off the main thread, so this polls until the latest dialog is
        // a showing BottomSheetDialog.
        waitUntil("the quality sheet") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    private fun tap(dialog: BottomSheetDialog, id: Int) = dialog.findViewById<View>(id)!!.performClick()

    private fun body(link: String) = "URLz=" + URLEncoder.encode(link, "UTF-8")

    /** The latest tracked download was enqueued from [link] to Download/[name], the service started and tab 2 marked. */
    private fun assertDownload(link: String, name: String) {
        // f_Id.last() is the id of the download enqueued most recently.
        val request = shadowOf(shadowOf(downloads).getRequest(BackgroundDownload.f_Id.last()))
        assertEquals(link, request.uri.toString())
        assertEquals(File(Environment.getExternalStorageDirectory(), "Download/$name"), File(request.destination.path!!))
        assertEquals(name, BackgroundDownload.f_name_d.last())
        assertEquals(BackgroundDownload::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The right-hand drawable marks tab 2; it is cleared so the next assertDownload checks a
        // fresh mark.
        assertNotNull(Facebook_main_Activity.tabText.compoundDrawables[2])
        Facebook_main_Activity.tabText.setCompoundDrawables(null, null, null, null)
    }

    /**
     * Runs 20 ms of main-looper time, enough for posted list updates.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * setLength gives the file its size without writing any content; the modification time is set
     * daysAgo days back.
     */
    private fun video(name: String, bytes: Long, daysAgo: Int) = File(folder, name).also {
        placed.add(it)
        RandomAccessFile(it, "rw").use { f -> f.setLength(bytes) }
        it.setLastModified(System.currentTimeMillis() - daysAgo * 86_400_000L)
    }

    /**
     * track(40.0, 97.0) adds ids 5 and 6, names Facebook_run0.mp4 and Facebook_run1.mp4, and sizes
     * "2 MB" and "3 MB".
     */
    private fun track(vararg progress: Double) = progress.forEachIndexed { i, p ->
        BackgroundDownload.f_Id.add(i + 5L)
        BackgroundDownload.f_name_d.add("Facebook_run$i.mp4")
        BackgroundDownload.fProgress.add(p)
        BackgroundDownload.f_size_d.add("${i + 2} MB")
    }

    /** A clipboard, pasted and typed Facebook link is looked up; the sheet downloads SD and HD and watches SD. */
    @Test
    fun urlTabLooksUpLinkAndDownloads() {
        lookup(sdLink = true, hdLink = true)
        val link = "https://www.facebook.com/watch/?v=42"
        val typed = "https://fb.watch/x42/"
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("link", link))
        val activity = start()
        // The sheet appears with no click because the clipboard link is looked up on start.
        tap(sheet(), R.id.sd_btn)
        assertEquals(1, Facebook_main_Activity.viewPager.currentItem)
        // The part between Facebook_ and .mp4 is empty here; the browser tab puts the video id
        // there, as in Facebook_77.mp4.
        assertDownload(sd, "Facebook_.mp4")

        val url = activity.tab<Url_fragment>()
        // Pasting reads the same clipboard link and posts a second lookup.
        url.findViewById<View>(R.id.paste_url_btn).performClick()
        tap(sheet(), R.id.hdd_btn)
        assertDownload(hd, "Facebook_.mp4")

        url.findViewById<EditText>(R.id.editText2).setText(typed)
        url.findViewById<View>(R.id.button3).performClick()
        // The watch option starts videoStreamer with the SD link, not the HD one.
        tap(sheet(), R.id.button)
        val watch = shadowOf(activity).nextStartedActivity
        assertEquals(videoStreamer::class.java.name, watch.component!!.className)
        assertEquals(sd, watch.getStringExtra("message"))
        // Exactly three lookups, in order: clipboard, pasted, typed.
        assertEquals(listOf(body(link), body(link), body(typed)), LocalSites.requests.map { it.body.readUtf8() })
    }

    /** Lookup branches: not a Facebook link -> toast, nothing posted; SD only -> sheet without HD; no SD link -> "Private Video URL". */
    @Test
    fun urlTabLookupBranches() {
        val url = start().tab<Url_fragment>()
        val field = url.findViewById<EditText>(R.id.editText2)
        val download = url.findViewById<View>(R.id.button3)
        lookup(sdLink = true, hdLink = false)
        field.setText("https://example.com/watch?v=42")
        // A non-Facebook link only toasts; the single recorded body below proves nothing was
        // posted for it.
        download.performClick()
        assertEquals(app.getString(R.string.face_url_download), ShadowToast.getTextOfLatestToast())
        val link = "https://m.facebook.com/story.php?id=7"
        field.setText(link)
        download.performClick()
        val sheet = sheet()
        assertEquals(listOf(body(link)), LocalSites.requests.map { it.body.readUtf8() })
        // With no HD link in the answer, the HD button is hidden.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.hdd_btn)!!.visibility)
        tap(sheet, R.id.sd_btn)
        assertDownload(sd, "Facebook_.mp4")

        // serve() replaces the routes, so the same typed link now gets an answer with no SD link.
        lookup(sdLink = false, hdLink = true)
        download.performClick()
        waitUntil("the private-video toast") { ShadowToast.getTextOfLatestToast() == "Private Video URL" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** The browser tab's page script hands a video id to processVideo; SD goes to Download/Facebook_<sid>.mp4 and the running list. */
    @Test
    fun browserTabDownloadsVideoFromPageScript() {
        lookup(sdLink = true, hdLink = true)
        downloads.enqueue(DownloadManager.Request(Uri.parse("https://video.example/earlier.mp4"))) // a device's ids start at 1, the shadow's at 0
        val activity = start()
        val web = shadowOf(activity.tab<Browser_fragment>().findViewById<WebView>(R.id.web_vid_browser))
        // The browser tab opens on the site's home page.
        assertEquals("https://www.facebook.com", web.lastLoadedUrl)
        val script = web.getJavascriptInterface("FBDownloader") as Browser_fragment
        // One fragment object is registered under both interface names.
        assertSame(script, web.getJavascriptInterface("mJava"))
        // JavaScript bridge calls arrive off the main thread, so processVideo is called on its own
        // thread and joined before the sheet is awaited.
        Thread { script.processVideo("https://www.facebook.com/watch/?v=77", "77") }.apply { start(); join() }
        tap(sheet(), R.id.sd_btn)
        // The lookup posts the video.php form built from the id, here v=77, rather than the page
        // URL passed in.
        assertEquals(body("https://www.facebook.com/video.php?v=77"), LocalSites.requests.single().body.readUtf8())
        assertDownload(sd, "Facebook_77.mp4")

        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val running = activity.tab<Downloads_fragment_facebook>().findViewById<RecyclerView>(R.id.inDownloading)
        // The new download appears in the running list of the downloads tab.
        waitUntil("the running download") { frame(); running.texts(R.id.video_name) == listOf("Facebook_77.mp4") }
    }

    /** A lookup answer with a link marker but no download attribute after it counts as no link in both tabs: "Private Video URL", no sheet. */
    @Test
    fun lookupWithoutDownloadAttributeIsPrivate() {
        LocalSites.serve("fdown.net/download.php" to LocalSites.page("<a id=\"sdlink\" href=\"$sd\">SD</a>"))
        val activity = start()
        val url = activity.tab<Url_fragment>()
        url.findViewById<EditText>(R.id.editText2).setText("https://www.facebook.com/watch/?v=5")
        url.findViewById<View>(R.id.button3).performClick()
        // The toast count must be 1 so the earlier state cannot satisfy the wait.
        waitUntil("the private-video toast") { ShadowToast.shownToastCount() == 1 && ShadowToast.getTextOfLatestToast() == "Private Video URL" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val script = shadowOf(activity.tab<Browser_fragment>().findViewById<WebView>(R.id.web_vid_browser)).getJavascriptInterface("FBDownloader") as Browser_fragment
        Thread { script.processVideo("https://www.facebook.com/watch/?v=5", "5") }.apply { start(); join() }
        waitUntil("the browser's private-video toast") { ShadowToast.shownToastCount() == 2 && ShadowToast.getTextOfLatestToast() == "Private Video URL" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Both tabs reached the server, so the refusal came from the page content.
        assertEquals(2, LocalSites.requests.size)
    }

    /** The browser tab opens Facebook pages only, so other sites' scripts never reach its download bridge. */
    @Test
    @Suppress("DEPRECATION")
    fun browserTabKeepsOtherSitesOut() {
        val web = start().tab<Browser_fragment>().findViewById<WebView>(R.id.web_vid_browser)
        val client = shadowOf(web).webViewClient
        // true keeps the WebView from loading the page; both Facebook hosts give false and load.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/watch?v=1"))
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.facebook.com/watch/?v=1"))
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.facebook.com/"))
    }

    /** Facebook videos newest first with size and date; running downloads; a row's play, share, delete; completion. */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's height: the default 470dp leaves no room under two running rows
    fun downloadsTabListsRunningAndSavedVideos() {
        val old = video("Facebook_j8old.mp4", 1_000, 3)
        val new = video("Facebook_j8new.mp4", 1_500_000, 0)
        // Not a Facebook name, so it must not be listed; saved may hold more than two rows because
        // other Facebook_ files can be in the folder.
        video("insta_j8.mp4", 1_000, 1)
        track(40.0, 97.0)
        val activity = start()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val tab = activity.tab<Downloads_fragment_facebook>()
        val saved = tab.findViewById<RecyclerView>(R.id.recycler_view_downloads)
        val running = tab.findViewById<RecyclerView>(R.id.inDownloading)
        waitUntil("both lists") { frame(); saved.childCount >= 2 && running.texts(R.id.d_progress) == listOf("40%", "97%") }
        val names = saved.texts(R.id.video_name)
        assertTrue(names.all { it.startsWith("Facebook") && it.endsWith(".mp4") })
        // The new file's row comes before the older one's.
        assertTrue(names.indexOf(new.name) in 0 until names.indexOf(old.name))
        val row = saved.getChildAt(names.indexOf(new.name))
        // 1 500 000 / 1 048 576 = 1.4305, shown as (1.43 MB).
        assertEquals("(1.43 MB)", row.findViewById<TextView>(R.id.video_size).text)
        assertEquals(SimpleDateFormat("dd/MM/yy").format(Date(new.lastModified())), row.findViewById<TextView>(R.id.date_created).text)

        row.findViewById<View>(R.id.longClick).performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the chosen item.
        val choose = { item: Int -> shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item)) }
        choose(R.id.play)
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(FacebookPlayer::class.java.name, play.component!!.className)
        assertEquals(new.path, play.getStringExtra("id_value"))
        choose(R.id.share)
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Uri.fromFile(new), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Deletion waits for the dialog's positive button; the snackbar then confirms it and the
        // row disappears.
        choose(R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the deleted message") {
            frame()
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == "Deleted Successfully"
        }
        assertFalse(new.exists())
        frame()
        assertFalse(new.name in saved.texts(R.id.video_name))

        val later = video("Facebook_j8later.mp4", 1_000, 0)
        // Id 6 is the second tracked download (97 %); its completion drops that row and rescans
        // the folder so the new file is listed.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 6L))
        waitUntil("the finished download gone, the new file listed") {
            frame()
            running.texts(R.id.d_progress) == listOf("40%") && later.name in saved.texts(R.id.video_name)
        }
        // Only the other tracked id is left.
        assertEquals(listOf(5L), BackgroundDownload.f_Id)
    }

    /** A completion of a download not tracked here keeps the running list and the service; the tab's poll and its one receiver end with it. */
    @Test
    fun completionOfAnotherDownloadKeepsTrackedOnesAndTabReleasesItsPollAndReceiver() {
        // Ids 5 and 6 are tracked, so the completion of id 99 below matches neither.
        track(40.0, 60.0)
        assertTabReleasesPollAndReceiver(Facebook_main_Activity::class.java, Downloads_fragment_facebook.FacebookReceiver::class.java) { activity ->
            val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
            tabs.getTabAt(2)!!.select()
            val tab = activity.tab<Downloads_fragment_facebook>()
            val running = tab.findViewById<RecyclerView>(R.id.inDownloading)
            waitUntil("the lists") { frame(); tab.findViewById<View>(R.id.progress_facebook).visibility == View.GONE && running.childCount == 2 }
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L))
            frame()
            assertEquals(2, running.childCount)
            assertEquals(listOf(5L, 6L), BackgroundDownload.f_Id)
            // An untracked completion must not stop BackgroundDownload.
            assertEquals(null, shadowOf(app).nextStoppedService)
            tabs.getTabAt(0)!!.select() // the pager drops the tab's view, then makes it again
            frame()
            // Once the tab's view is made again, the helper still expects exactly one receiver
            // registered.
            tabs.getTabAt(2)!!.select()
            frame()
        }
    }

    /** BackgroundDownload polls its queued download: foreground notification, size text, percent, then the completion toast. */
    @Test
    fun backgroundDownloadReportsProgress() {
        start()
        val id = downloads.enqueue(DownloadManager.Request(Uri.parse(sd)))
        // 393 216 / 1 572 864 = 0.25, so progress reads 25.0; 1 572 864 is 1.5 × 1 048 576, shown
        // as "1.5 MB".
        val request = shadowOf(shadowOf(downloads).getRequest(id)).apply { totalSize = 1_572_864; bytesSoFar = 393_216 }
        BackgroundDownload.f_Id.add(id)
        BackgroundDownload.f_name_d.add("Facebook_.mp4")
        // Start flags 0 and start id 1.
        val service = Robolectric.buildService(BackgroundDownload::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Video Downloader is Running", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        waitUntil("the percent") { BackgroundDownload.fProgress[0] == 25.0 }
        assertEquals("1.5 MB", BackgroundDownload.f_size_d[0])
        // Once the bytes so far equal the total, the service shows the completion toast.
        request.bytesSoFar = 1_572_864
        waitUntil("the completion toast") { ShadowToast.getTextOfLatestToast() == "Download Completed Successfully" }

        // Next, a service stopped before its first poll must leave the newly queued download's
        // progress at 0.
        assertStoppedServicePollsNoMore(BackgroundDownload::class.java, BackgroundDownload.f_Id, BackgroundDownload.f_name_d, "Facebook_.mp4", BackgroundDownload.fProgress)
    }
}
