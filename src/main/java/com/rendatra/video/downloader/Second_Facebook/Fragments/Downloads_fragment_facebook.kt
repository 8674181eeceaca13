/*
 * Lists the finished Facebook videos found in the device Download folder and, above them, the
 * downloads still running in BackgroundDownload. onCreateView stores its views in companion
 * fields, starts the list load through preloadLambda on an IO scope, starts a 500 ms poll that
 * rebuilds the in-progress adapter from BackgroundDownload's four parallel lists, and registers a
 * DownloadManager receiver. The receiver reaches everything through those companion fields, so it
 * needs onCreateView and preload to have run first. onDestroyView stops the poll and the load, and
 * onDestroy unregisters the receiver.
 */
package com.rendatra.video.downloader.Second_Facebook.Fragments

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.DownloadingAdapter
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity.Companion.activity_face
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity.Companion.tabLayout
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity.Companion.tabText
import com.rendatra.video.downloader.Second_Facebook.facebookModal
import com.rendatra.video.downloader.Second_Facebook.facebook_data_adapter
import com.rendatra.video.downloader.services.BackgroundDownload
import com.google.android.gms.ads.nativead.NativeAd

import java.io.File
import java.sql.Time
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ads.facebook.coroutines.preloadLambda

/**
 * Views sit in companion fields because FacebookReceiver and FaceSharedMethod are nested classes
 * with no fragment instance; each onCreateView repoints them to the newest layout.
 */
class Downloads_fragment_facebook : Fragment() {
    lateinit var vieww: View
    lateinit var file_size_string: String
    lateinit var noDownloadTextView: TextView
    /**
     * Null until onCreateView loads it; refreshAfterDelay applies it to the downloads list.
     */
    private var animation: LayoutAnimationController? = null
    /**
     * Destroyed in both onDestroy and onDetach; the safe call keeps both steps from failing while
     * it is null.
     */
    var mNativeAd: NativeAd? = null
    // The poll and the list load live with the view; the receiver with the fragment, registered
    // once however often the pager makes the view again.
    private var pollTimer: Timer? = null
    private var loadScope: CoroutineScope? = null
    private var downloadCompleteReceiver: FacebookReceiver? = null

    companion object {
        /**
         * Backing list that adapterF wraps, so clearing and refilling it in place is what the
         * adapter shows after a notify.
         */
        val fmodal = ArrayList<facebookModal>()
        lateinit var listFile: Array<File>
        /**
         * Assigned only in preload, so the receiver's notify on a completed download needs preload
         * to have run.
         */
        lateinit var adapterF: facebook_data_adapter
        lateinit var progress_bar: ProgressBar
        lateinit var downloads :RecyclerView
        lateinit var indownloading :RecyclerView
        // Made before any broadcast can arrive; the poll replaces it with the one it shows.
        var downloadingAdapter = DownloadingAdapter(BackgroundDownload.f_Id, BackgroundDownload.f_name_d, BackgroundDownload.fProgress, BackgroundDownload.f_size_d)
        /**
         * Overwritten for each matching file, so after a scan it holds the size of the last one
         * listed.
         */
        var sizeInMb: Double = 0.0
        var frameLayout: FrameLayout? = null

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vieww = LayoutInflater.from(activity_face)
            .inflate(R.layout.downloads_browser, container, false)
        frameLayout = vieww.findViewById(R.id.kak_a)
        // Drops the tab label's drawables and sets it as the custom view of the tab at index 2;
        // the !! throws if that tab is missing.
        tabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        val tabAt = tabLayout.getTabAt(2)
        tabAt!!.customView = tabText
        progress_bar = vieww.findViewById<ProgressBar>(R.id.progress_facebook)


        downloads = vieww.findViewById<RecyclerView>(R.id.recycler_view_downloads)
        indownloading = vieww.findViewById<RecyclerView>(R.id.inDownloading)
        noDownloadTextView = vieww.findViewById(R.id.noDownload)

        animation = AnimationUtils.loadLayoutAnimation(activity_face, R.anim.layout_animation_from_bottom)

        // Its Boolean result is not used here.
        resetExternalStorageMedia(requireContext())

        // The list is cleared and refilled on Main, where the RecyclerView reads it; the views are
        // bound after a delay, inside refreshAfterDelay.
        preloadLambda(CoroutineScope(Dispatchers.IO).also { loadScope = it }, this)

        // Poll the running downloads and show them while any are active
        Timer().also { pollTimer = it }.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // The timer runs on its own thread, first after 500 ms and then every 500 ms, so
                // all view work is posted through runOnUiThread.
                if (BackgroundDownload.f_Id.size > 0){
                    // getOrNull reads 0 if the list empties after the size check, and a first id
                    // of 0 or less shows nothing.
                    if ((BackgroundDownload.f_Id.getOrNull(0) ?: 0L) > 0) {
                        activity_face.runOnUiThread {
                            indownloading.visibility = View.VISIBLE
                            if (BackgroundDownload.f_Id.isNotEmpty()) {
                                noDownloadTextView.visibility = View.GONE
                            }
                            // A new adapter over the same lists each tick shows progress changed
                            // by BackgroundDownload; storing it in the companion lets the receiver
                            // notify the adapter actually on screen.
                            downloadingAdapter = DownloadingAdapter(
                                BackgroundDownload.f_Id, BackgroundDownload.f_name_d,
                                BackgroundDownload.fProgress, BackgroundDownload.f_size_d
                            )
                            val layoutManager1 = LinearLayoutManager(context)
                            indownloading.layoutManager = layoutManager1
                            indownloading.adapter = downloadingAdapter
                            downloadingAdapter.notifyDataSetChanged()
                        }
                    }
                }

            }
        }, 500, 500)



        val downloadCompleteFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE).apply {
            addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        }
        // The guard keeps a remade view from registering a second receiver while the first is
        // still live.
        if (downloadCompleteReceiver == null) {
            downloadCompleteReceiver = FacebookReceiver()
            requireContext().registerReceiver(downloadCompleteReceiver, downloadCompleteFilter)
        }






        return vieww
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pollTimer?.cancel()
        loadScope?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        mNativeAd?.destroy()
        downloadCompleteReceiver?.let { requireContext().unregisterReceiver(it) }
    }

    override fun onDetach() {
        super.onDetach()
        mNativeAd?.destroy()
    }
fun resetExternalStorageMedia(context: Context?): Boolean {
    return try {
        if (Environment.isExternalStorageEmulated()) {
            false
        } else {
            val storageDir = Environment.getExternalStorageDirectory()
            val intent = Intent(
                Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://$storageDir")
            )
            context?.sendBroadcast(intent)
            true
        }
    } catch (e: SecurityException) {
        true
    }
}

    // Reloads the saved videos from the download folder into a fresh adapter
    fun preload() {
        // The old adapter is told about the emptied list before it is replaced, so the
        // still-attached view does not show stale rows.
        if (fmodal.size > 0) {
            fmodal.clear()
            adapterF.notifyDataSetChanged()
        }
        FaceSharedMethod.getFromSdcard()
        // Wraps the refilled list but is not attached here; refreshAfterDelay attaches it on Main.
        adapterF = facebook_data_adapter(fmodal)
        downloads.setHasFixedSize(true)
        // Drops views cached from the previous adapter so none are reused for the new one.
        downloads.recycledViewPool.clear()
    }

    suspend fun refreshAfterDelay() {
        // Waits 500 ms, then does all view work on Main.
        delay(500)
        withContext(Dispatchers.Main) {
            downloads.layoutManager = LinearLayoutManager(context)
            downloads.layoutAnimation = animation
            downloads.adapter = adapterF
            progress_bar.visibility = View.GONE

            // The empty text shows when the folder scan found no matching video.
            if (fmodal.isEmpty()) {
                noDownloadTextView.visibility = View.VISIBLE
            } else {
                noDownloadTextView.visibility = View.GONE
            }
        }
    }

    /**
     * Registered once per fragment in onCreateView; it edits BackgroundDownload's four parallel
     * lists, which must stay index-aligned.
     */
    class FacebookReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A notification click clears all four lists, dropping every in-progress row at once.
            if (intent.action == DownloadManager.ACTION_NOTIFICATION_CLICKED) {
                if (BackgroundDownload.f_Id.size > 0) {
                    BackgroundDownload.f_Id.clear()
                    BackgroundDownload.fProgress.clear()
                    BackgroundDownload.f_name_d.clear()
                    BackgroundDownload.f_size_d.clear()
                    downloadingAdapter.notifyDataSetChanged()

                }
            }




            if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                if (BackgroundDownload.f_Id.size > 0) {

                    var downloadComplete: Boolean
                    // position stays -1 and downloadComplete false when no entry carries the
                    // broadcast's id.
                    var position = -1
                    downloadComplete = false
                    // count is read once, so if the lists shrink during the scan the out-of-range
                    // reads are caught and skipped.
                    var count = BackgroundDownload.f_Id.size
                    // Find the entry of the download that the broadcast names (finished or failed)
                    for (o in 0 until count){
                        try {
                            // A missing extra reads as -1; if several entries share the id, the
                            // last match wins.
                            if (BackgroundDownload.f_Id[o] == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                                position = o
                                downloadComplete = true
                            }

                        }
                        catch (e: IndexOutOfBoundsException){

                        }

                    }



                    if (downloadComplete){
                        // The same index leaves all four lists. Example: f_Id [11, 12, 13] and a
                        // broadcast id of 12 give position 1, leaving f_Id [11, 13] and removing
                        // the second name, size and progress.
                        BackgroundDownload.f_Id.removeAt(position)
                        BackgroundDownload.f_size_d.removeAt(position)
                        BackgroundDownload.f_name_d.removeAt(position)
                        BackgroundDownload.fProgress.removeAt(position)
                        downloadingAdapter.notifyDataSetChanged()
                        // The service is stopped once the last tracked download is removed.
                        if (BackgroundDownload.f_Id.isEmpty()){
                            val backS = Intent(activity_face, BackgroundDownload::class.java)
                            activity_face.stopService(backS)
                        }
                    }
                }
                // The rescan runs on every completion broadcast, even when no entry matched or
                // nothing was tracked.
                fmodal.clear()
                FaceSharedMethod.getFromSdcard()
                adapterF.notifyDataSetChanged()

            }
        }
    }

    class FaceSharedMethod {
        companion object {
            fun getFromSdcard() {
                // Reads this fixed path, not a path from Environment.
                val folder = File("/storage/emulated/0/Download/")
                if (folder.isDirectory) {
                    // listFiles returns null when the folder cannot be read, which skips the scan.
                    if (folder.listFiles() != null) {
                        listFile = folder.listFiles()
                        // Newest files first
                        listFile.sortByDescending {
                            it.lastModified()
                        }
                        for (i in listFile.indices) {
                            val fileName = listFile[i].name
                            // Only names that start with Facebook and end in .mp4 become list
                            // rows.
                            if (fileName.endsWith(".mp4") && fileName.startsWith("Facebook")) {
                                val date = Date(listFile[i].lastModified())
                                val time = Time(listFile[i].lastModified())
                                // Gives text such as 05/03/24 for the file's last-modified day.
                                val formatter = SimpleDateFormat("dd/MM/yy")
                                @SuppressLint("SimpleDateFormat") val formatterTime =
                                    SimpleDateFormat("hh/mm/ss")
                                val formattedTime = formatterTime.format(time)
                                val dateTime = formatter.format(date)
                                // Integer division truncates to whole KB before the MB step.
                                // Example: 5,767,168 bytes gives 5632 KB, then 5.5 MB.
                                val sizeInKb = listFile[i].length() / 1024
                                sizeInMb = sizeInKb.toDouble()
                                sizeInMb /= 1024.toDouble()
                                // Keeps at least one integer digit and exactly two decimals, so
                                // 5.5 becomes (5.50 MB) and a 1,500-byte file shows (0.00 MB).
                                val df = DecimalFormat("####0.00")
                                val finalResult = "(" + df.format(sizeInMb) + " MB)"
                                if (i == 0){

                                    fmodal.add(
                                        facebookModal(
                                            listFile[i].absolutePath,
                                            listFile[i].name,
                                            dateTime,
                                           (finalResult)
                                        )
                                    )
                                }
                                else{
                                    fmodal.add(
                                        facebookModal(
                                            listFile[i].absolutePath,
                                            listFile[i].name,
                                            dateTime,
                                          (finalResult)
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
