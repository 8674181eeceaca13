/*
 * Shows two lists of video downloads: files on device storage, and downloads still tracked by
 * InstaService. onCreateView resets the static lists and views, starts a delayed load of saved
 * files and starts a 500 ms poll that rebinds the in-progress list from the service's four
 * parallel lists. A DownloadManager receiver, registered once per fragment, removes the finished
 * or clicked entries from those lists, stops the service once none remain, and rescans the
 * Download folder. Views, adapters and file lists sit in the companion object, so the receiver and
 * the scanner always write to whatever the latest onCreateView created.
 */
package com.rendatra.video.downloader.Instagaram_downlaoder.fragments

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
import com.rendatra.video.downloader.Instagaram_downlaoder.InstaDownloadingAdapter
import com.rendatra.video.downloader.Instagaram_downlaoder.Insta_data_Adaptor
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity.Companion.activity_insta
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.services.InstaService
import com.google.android.gms.ads.nativead.NativeAd
import java.io.File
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
import app.ads.insta.InstaPreloadCoroutine

/**
 * Its view-bound work is stopped in onDestroyView, and its receiver is unregistered in onDestroy.
 */
class insta_downloads_fragment : Fragment() {

    lateinit var v: View
    lateinit var noDownloadTextView: TextView
    private var animation: LayoutAnimationController? = null
    var mNativeAd: NativeAd? = null
    // The poll and the list load live with the view; the receiver with the fragment, registered
    // once however often the pager makes the view again.
    private var pollTimer: Timer? = null
    private var loadScope: CoroutineScope? = null
    private var downloadReceiver: InstaReceiver? = null

    /**
     * Held statically so InstaReceiver and InstaSharedMethod, which have no fragment instance, can
     * reach the lists, views and adapters. Each onCreateView replaces them.
     */
    companion object {
        lateinit var indownloading: RecyclerView
        lateinit var downloads: RecyclerView
        lateinit var f_path: ArrayList<String>
        lateinit var fileList: ArrayList<File>
        lateinit var f_name: ArrayList<String>
        lateinit var f_size: ArrayList<String>
        lateinit var f_dates: ArrayList<String>
        lateinit var adapter: Insta_data_Adaptor
        var frameLayout: FrameLayout? = null
        lateinit var progress_bar_2: ProgressBar
        /**
         * Holds every entry of the last folder scan, sorted but not filtered; only matching videos
         * reach the parallel lists.
         */
        lateinit var listFile: Array<File>
        /**
         * Scratch value reused by each file in getFromSdcard; it holds only the size of the last
         * file scanned.
         */
        var sizeInMb = 0.0
        // Made before any broadcast can arrive; the poll replaces it with the one it shows.
        var instadownloadingAdapter = InstaDownloadingAdapter(InstaService.insta_Id, InstaService.insta_name_d, InstaService.insta_Progress, InstaService.insta_size)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        v = LayoutInflater.from(activity_insta)
            .inflate(R.layout.insta_download_fragment, container, false)

        // Fresh lists on each view creation, so entries from an earlier view never carry over; the
        // receiver clears and fills these same companion fields.
        f_path = ArrayList()
        fileList = ArrayList()
        f_name = ArrayList()
        f_size = ArrayList()
        f_dates = ArrayList()
        frameLayout = v.findViewById(R.id.fl_adplaceholder_insta_container)
        progress_bar_2 = v.findViewById(R.id.progress_insta_download)
        downloads = v.findViewById(R.id.recycler_insta)
        indownloading = v.findViewById(R.id.inDownloading_insta)
        noDownloadTextView = v.findViewById(R.id.noDownload)


        // Kept for loadDownloadsAfterDelay, which sets it on the downloads list just before
        // binding the adapter.
        animation = AnimationUtils.loadLayoutAnimation(
            activity_insta,
            R.anim.layout_animation_from_bottom
        )



        resetExternalStorageMedia(requireContext())
        // The list is cleared and refilled on Main, where the RecyclerView reads it; the views are
        // bound after a delay in loadDownloadsAfterDelay, in sequence through InstaPreloadCoroutine.
        InstaPreloadCoroutine(this).start(CoroutineScope(Dispatchers.IO).also { loadScope = it })
        val timer = Timer().also { pollTimer = it }


        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                // This runs on the timer's own thread, so the check only reads the service lists;
                // all view changes are posted to the UI thread below.
                if (InstaService.insta_Id.size > 0 && (InstaService.insta_Id.getOrNull(0) ?: 0L) > 0) {
                    activity_insta.runOnUiThread(object : Runnable {
                        override fun run() {
                            indownloading.visibility = View.VISIBLE
                            // Checked again because the receiver may clear the service lists
                            // between the timer check and this runnable running.
                            if (!InstaService.insta_Id.isEmpty()) {
                                noDownloadTextView.visibility = View.GONE
                            }
                            // A new adapter is built over the same service lists on each tick and
                            // stored in the companion, so the receiver's notifyDataSetChanged
                            // reaches the adapter that is currently shown.
                            instadownloadingAdapter = InstaDownloadingAdapter(
                                InstaService.insta_Id,
                                InstaService.insta_name_d,
                                InstaService.insta_Progress,
                                InstaService.insta_size
                            )
                            indownloading.layoutManager =
                                LinearLayoutManager(context)
                            indownloading.adapter =
                                instadownloadingAdapter
                            instadownloadingAdapter.notifyDataSetChanged()
                        }
                    })
                }
            }
        }
        // The first run comes after 500 ms and later runs follow every 500 ms at a fixed rate,
        // until onDestroyView cancels the timer.
        timer.scheduleAtFixedRate(timerTask, 500L, 500)
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        // The pager can create the view many times, but the receiver is registered only once; a
        // second registration would handle each broadcast twice.
        if (downloadReceiver == null) {
            downloadReceiver = InstaReceiver()
            requireContext().registerReceiver(downloadReceiver, intentFilter)
        }



        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops the poll and the delayed load from touching views of a view that no
        // longer exists; each new onCreateView starts new ones.
        pollTimer?.cancel()
        loadScope?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        mNativeAd?.destroy()
        // Matches the single registration in onCreateView; the field stays null if the view was
        // never created.
        downloadReceiver?.let { requireContext().unregisterReceiver(it) }
    }

    override fun onDetach() {
        super.onDetach()
        mNativeAd?.destroy()

    }

    // Clears the current list and reloads the downloaded files from storage
    fun preload() {
        // On the first load the lists are new and empty, so this clear and notify is skipped;
        // later loads empty the old adapter before it is replaced.
        if (fileList.size > 0) {
            f_path.clear()
            fileList.clear()
            f_size.clear()
            f_name.clear()
            f_dates.clear()
            adapter.notifyDataSetChanged()
        }
        InstaSharedMethod.getFromSdcard()
        // The new adapter wraps the refilled fileList but is not attached here;
        // loadDownloadsAfterDelay binds it to the RecyclerView.
        adapter = Insta_data_Adaptor(fileList)
        downloads.setHasFixedSize(true)
        downloads.recycledViewPool.clear()
    }


    /**
     * Returns false without sending anything when storage is emulated; otherwise it broadcasts a
     * media-mounted event for the storage root and returns true, even when a SecurityException was
     * swallowed.
     */
    fun resetExternalStorageMedia(context: Context?): Boolean {
        try {
            if (Environment.isExternalStorageEmulated()) return false
            val uri =
                Uri.parse("file://" + Environment.getExternalStorageDirectory())
            val intent =
                Intent(Intent.ACTION_MEDIA_MOUNTED, uri)
            context?.sendBroadcast(intent)
        } catch (e: SecurityException) {
        }
        return true
    }


    /**
     * Runs after preload, so adapter already holds the scanned files when it is bound on Main.
     */
    suspend fun loadDownloadsAfterDelay() {
        delay(500) // Wait for 500 milliseconds

        withContext(Dispatchers.Main) {
            downloads.layoutManager = LinearLayoutManager(context)
            downloads.layoutAnimation = animation
            downloads.adapter = adapter
            progress_bar_2.visibility = View.GONE
            // The empty-state text depends only on saved files; the poll hides it separately while
            // downloads are running.
            if (fileList.isEmpty()) {
                noDownloadTextView.visibility = View.VISIBLE
            } else {
                noDownloadTextView.visibility = View.GONE
            }
        }
    }


    class InstaReceiver : BroadcastReceiver() {

        /**
         * Both actions arrive through the one filter; a click clears all tracking, while a
         * completion removes one entry and rescans the folder.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action

            // Check if notification was clicked
            if (action == DownloadManager.ACTION_NOTIFICATION_CLICKED) {
                if (
                    InstaService.insta_Id.size > 0
                ) {
                    // All four lists are cleared together so no index ever refers to a missing
                    // entry in another list.
                    InstaService.insta_Id.clear()
                    InstaService.insta_Progress.clear()
                    InstaService.insta_name_d.clear()
                    InstaService.insta_size.clear()
                    instadownloadingAdapter.notifyDataSetChanged()
                    // Nothing is left tracked after the clear, so the service is stopped.
                    if (InstaService.insta_Id.isEmpty()) {
                        val i = Intent(activity_insta, InstaService::class.java)
                        activity_insta.stopService(i)
                    }
                }
            }


            if (action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                if (
                    InstaService.insta_Id.size > 0
                ) {
                    var flag = false
                    var f_curr =
                        -1 // The index of the element to be removed, or -1 if no such element exists
                    // For example, with ids [11, 12, 13] and a broadcast for id 12, f_curr becomes
                    // 1 and index 1 is removed from each list, leaving [11, 13]. A missing extra
                    // reads as -1, and if an id appears twice the last match wins.
                    val n = InstaService.insta_Id.size
                    // The entry is the download that the broadcast names (finished or failed).
                    for (i in 0 until n) {
                        // The catch lets the loop go on if the list shrinks below n while it runs.
                        try {
                            if (InstaService.insta_Id[i] == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                                f_curr = i
                                flag = true
                            }
                        } catch (e: IndexOutOfBoundsException) {

                        }
                    }
                    // Only one entry is removed per broadcast, from all four service lists at the
                    // same index, so they stay aligned. A download not tracked here changes none.
                    if (flag) {
                        InstaService.insta_Id.removeAt(f_curr)
                        InstaService.insta_name_d.removeAt(f_curr)
                        InstaService.insta_size.removeAt(f_curr)
                        InstaService.insta_Progress.removeAt(f_curr)
                        instadownloadingAdapter.notifyDataSetChanged()
                        // The service stops as soon as its last tracked download is gone.
                        if (InstaService.insta_Id.isEmpty()) {
                            val i = Intent(activity_insta, InstaService::class.java)
                            activity_insta.stopService(i)
                        }
                    }
                }
                // The saved-files list is rebuilt on every completion broadcast, tracked or not,
                // so a newly finished file appears.
                f_path.clear()
                fileList.clear()
                f_size.clear()
                f_name.clear()
                f_dates.clear()
                InstaSharedMethod.getFromSdcard()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Static entry point, so the receiver can rescan without a fragment instance.
     */
    class InstaSharedMethod {
        companion object {
            @SuppressLint("SimpleDateFormat")
            fun getFromSdcard() {
                // listFiles returns null when the folder can't be read, and the check skips the
                // scan in that case.
                val file = File("/storage/emulated/0/Download/")
                if (file.isDirectory && file.listFiles() != null) {
                    listFile = file.listFiles()
                    // Newest first; since files are added in this order, every parallel list also
                    // ends up newest first.
                    if (listFile.size>1) listFile.sortByDescending { item -> item.lastModified() }
                    val length = listFile.size
                    for (i in 0 until length) {
                        val name: String = listFile[i].name
                        // Only files named insta….mp4 are listed; all other entries in the folder
                        // are ignored.
                        if (name.endsWith(".mp4")) {
                            if (name.startsWith("insta")) {
                                val date = Date(listFile[i].lastModified())
                                // Formats the file's modification time as day/month/two-digit
                                // year.
                                val format = SimpleDateFormat("dd/MM/yy")
                                val date2 = format.format(date)
                                // Integer division to whole kilobytes comes before the conversion
                                // to Double. For 5,767,168 bytes this gives 5632 KB, then 5.5 MB,
                                // shown as "(5.50 MB)"; files under 1024 bytes show "(0.00 MB)".
                                sizeInMb = ((listFile[i].length()/ 1024).toDouble())
                                sizeInMb /= 1024
                                // The pattern always prints at least one integer digit and exactly
                                // two decimals.
                                val format2 = DecimalFormat("####0.00")
                                val size = java.lang.StringBuilder()
                                size.append("(").append(format2.format(sizeInMb))
                                    .append(" MB)")
                                // These five adds keep f_path, f_name, fileList, f_dates and f_size in
                                // step, with one entry per file at the same index. Any removal
                                // must touch all of them.
                                f_path.add(listFile[i].absolutePath)
                                f_name.add(listFile[i].name)
                                fileList.add(listFile[i])
                                f_dates.add(date2)
                                f_size.add(size.toString())
                            }

                        }
                    }
                }
            }
        }
    }
}
