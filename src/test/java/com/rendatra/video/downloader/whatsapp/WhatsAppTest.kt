/*
 * Runs the WhatsApp status saver against real files. Statuses in WhatsApp/Media/.Statuses fill
 * pager page 0, and copies saved to "Whatsapp Downloadedstatus" fill page 1. The tests check date
 * order, the no-status text, saving, sharing, deleting, playing and the ImageViewer that an image
 * row opens. place writes a small PNG or video-like file with a chosen modification time, so order
 * by date can be checked. tearDown empties both folders and clears Golbal_Variable.wapath. The
 * 1200 dp tall screen leaves room to lay out both rows, which row needs, since
 * findViewHolderForAdapterPosition gives null for rows not laid out.
 */
package com.rendatra.video.downloader.whatsapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer
import com.rendatra.video.downloader.WhatsappStatusSaver.Golbal_Variable
import com.rendatra.video.downloader.WhatsappStatusSaver.ImageViewer
import com.rendatra.video.downloader.WhatsappStatusSaver.WhatsApp_Main_activity
import com.rendatra.video.downloader.waitUntil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
class WhatsAppTest {
    private val root = Environment.getExternalStorageDirectory()
    private val statuses = File(root, "WhatsApp/Media/.Statuses")
    private val saved = File(root, "Whatsapp Downloadedstatus")

    @After
    fun tearDown() {
        Golbal_Variable.wapath = null
        listOf(statuses, saved).forEach { it.listFiles()?.forEach(File::delete) }
    }

    private fun place(folder: File, name: String, modified: Long, png: Boolean): File {
        folder.mkdirs()
        val file = File(folder, name)
        // Under native graphics, compress writes real PNG bytes. Other files get a short byte
        // string that opens with an MP4-style ftyp header.
        if (png) file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        else file.writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypmp42 status video".toByteArray())
        file.setLastModified(modified)
        return file
    }

    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Starts the status saver and returns the list of the pager's page [tab], once filled. */
    private fun open(tab: Int): Pair<WhatsApp_Main_activity, RecyclerView> {
        val activity = Robolectric.buildActivity(WhatsApp_Main_activity::class.java).setup().get()
        frame()
        // Pager fragments carry tags ending in ':' and their position, so the suffix selects page
        // [tab].
        val page: Fragment = activity.supportFragmentManager.fragments.single { it.tag!!.endsWith(":$tab") }
        val list = page.requireView().findViewById<RecyclerView>(R.id.whatsapp_recycler)
        // The adapter is set after setup, so the test waits for it before reading rows.
        waitUntil("list of tab $tab") { list.adapter != null }
        frame()
        return activity to list
    }

    /**
     * The !! fails when the row at position i is not laid out.
     */
    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
    private fun shows(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frame()
    }

    /**
     * Builds the viewer from the intent the list actually started, so it receives the same extras.
     */
    private fun viewer(from: Activity): ImageViewer {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(ImageViewer::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ImageViewer::class.java, intent).setup().get()
    }

    /** Statuses newest first, no-status text, ImageViewer save, row save, video play. */
    @Test
    fun statusTabListsSavesAndPlays() {
        val image = place(statuses, "a_image.png", 1_000_000_000_000, png = true)
        // The video is newer (1.5e12 ms against 1.0e12 ms), so it is row 0 and the image row 1.
        val video = place(statuses, "z_video.mp4", 1_500_000_000_000, png = false)
        // .nomedia must not count as a status, so exactly two items are expected.
        File(statuses, ".nomedia").createNewFile()
        val (activity, list) = open(0)
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(shows(row(list, 0), R.id.videoCardView))
        assertTrue(shows(row(list, 1), R.id.cardViewImage))
        assertFalse(shows(list.parent as View, R.id.no_status_text))

        row(list, 1).findViewById<View>(R.id.imageViewMedia).performClick()
        // Peeks rather than consumes the intent, so viewer can still take it.
        val started = shadowOf(activity).peekNextStartedActivity()
        // The "file" extra is the File itself, and ctx "status" opens the viewer with Save shown
        // and Delete hidden.
        assertEquals(image, started.getSerializableExtra("file"))
        assertEquals("status", started.getStringExtra("ctx"))
        val imageViewer = viewer(activity)
        assertEquals(View.VISIBLE, imageViewer.findViewById<View>(R.id.saveLayout).visibility)
        assertEquals(View.GONE, imageViewer.findViewById<View>(R.id.deleteLayout).visibility)
        val bytes = image.readBytes()
        image.delete() // the status expired while it was open: nothing is saved, and no saved message
        imageViewer.findViewById<View>(R.id.saveBtn).performClick()
        frame()
        assertFalse(activity.getString(R.string.saved_in_gallery) in texts(imageViewer.window.decorView))
        image.writeBytes(bytes)
        imageViewer.findViewById<View>(R.id.saveBtn).performClick()
        frame()
        assertTrue(activity.getString(R.string.saved_in_gallery) in texts(imageViewer.window.decorView))
        // The saved copy must hold the same bytes as the status.
        assertArrayEquals(image.readBytes(), File(saved, image.name).readBytes())

        // On the status tab this button saves the video straight away, with no confirmation.
        row(list, 0).findViewById<View>(R.id.videoDownloadButton).performClick()
        assertArrayEquals(video.readBytes(), File(saved, video.name).readBytes())
        row(list, 0).findViewById<View>(R.id.play).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(FacebookPlayer::class.java.name, play.component!!.className)
        assertEquals(video.absolutePath, play.getStringExtra("id_value"))

        statuses.listFiles()!!.forEach(File::delete)
        // A fresh screen over the emptied folder must list nothing and show the no-status text.
        val emptyList = open(0).second
        assertEquals(0, emptyList.adapter!!.itemCount)
        assertTrue(shows(emptyList.parent as View, R.id.no_status_text))
    }

    /** Saved statuses newest first; share; delete with confirm; ImageViewer "download" deletes and goes back. */
    @Test
    fun downloadsTabSharesAndDeletes() {
        val image = place(saved, "a_image.png", 1_500_000_000_000, png = true)
        // Here the image is the newer file, so the order flips and the image is row 0.
        val video = place(saved, "z_video.mp4", 1_000_000_000_000, png = false)
        val (activity, list) = open(1)
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(shows(row(list, 0), R.id.cardViewImage))
        assertTrue(shows(row(list, 1), R.id.videoCardView))

        row(list, 0).findViewById<View>(R.id.buttonshareimage).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        assertEquals(Uri.fromFile(image), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        row(list, 1).findViewById<View>(R.id.videoshareButton).performClick()
        @Suppress("DEPRECATION")
        assertEquals(Uri.fromFile(video), shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // On the saved tab the same button id deletes, and only after the dialog is confirmed.
        row(list, 1).findViewById<View>(R.id.videoDownloadButton).performClick()
        confirm()
        assertFalse(video.exists())
        // The list drops the deleted row right after the confirm and one frame.
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue("Deleted Successfully" in texts(activity.window.decorView))

        row(list, 0).findViewById<View>(R.id.imageViewMedia).performClick()
        val imageViewer = viewer(activity)
        assertEquals(View.VISIBLE, imageViewer.findViewById<View>(R.id.deleteLayout).visibility)
        imageViewer.findViewById<View>(R.id.deleteBtn).performClick()
        confirm()
        assertFalse(image.exists())
        // After deleting, the viewer starts WhatsApp_Main_activity.
        assertEquals(WhatsApp_Main_activity::class.java.name, shadowOf(imageViewer).nextStartedActivity.component!!.className)
    }
}
