/*
 * Lists saved twitter .mp4 videos from the shared Download folder and shows the downloads that
 * TwitterService is still tracking. onCreateView makes fresh companion lists, starts
 * TwitterPreloadLauncher on an IO scope, starts a timer that rebuilds the in-progress list, and
 * registers a DownloadManager receiver once per fragment instance. getFromSdcard fills five
 * parallel companion lists index for index, and both preload and the receiver clear and refill
 * them before notifying the adapter built on fileList. The receiver also trims TwitterService's
 * four parallel lists and stops the service once none remain. The timer and scope end with the
 * view; the receiver and the native ad end with the fragment.
 */
package com.rendatra.video.downloader.TwitterDownloader.fragments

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
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main.Companion.activity_twitter
import com.rendatra.video.downloader.TwitterDownloader.twitterDownloadingAdapter
import com.rendatra.video.downloader.TwitterDownloader.twitter_Data_Adapter
import com.rendatra.video.downloader.services.TwitterService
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
import app.twitter.preload.TwitterPreloadLauncher

class fragment_downloads_twitter : Fragment()  {

    lateinit var vieww : View
    var layoutAnimation : LayoutAnimationController? = null
    var mNativeAd: NativeAd? =null
    lateinit var progress_bar_2 : ProgressBar
    lateinit var noDownloadTextView: TextView
    lateinit var indownloading : RecyclerView
    // The poll and the list load live with the view; the receiver with the fragment, registered
    // once however often the pager makes the view again.
    private var pollTimer: Timer? = null
    private var loadScope: CoroutineScope? = null
    private var receiver: TwitterReceiver? = null

    companion object {
        /**
         * Scratch value that getFromSdcard overwrites for each matching file, so afterwards it
         * holds the size of the last file listed.
         */
        var sizeInMb = 0.0
        /**
         * Entry i of f_path, fileList, f_name, f_size and f_dates all describe the same file; they
         * are lateinit, so using them before the first onCreateView throws.
         */
        lateinit var adapterT  : twitter_Data_Adapter
        lateinit var f_path : ArrayList<String>
        lateinit var fileList : ArrayList<File>
        lateinit var f_name : ArrayList<String>
        lateinit var f_size : ArrayList<String>
        lateinit var f_dates : ArrayList<String>
        lateinit var downloads: RecyclerView
        /**
         * Raw listing of the last scan, including files that did not match the filter.
         */
        var listFile: Array<File>? =null
        // Made before any broadcast can arrive; the poll replaces it with the one it shows.
        var downloadingAdapterT = twitterDownloadingAdapter(TwitterService.T_Id, TwitterService.T_name_d, TwitterService.TProgress, TwitterService.T_size_d)
        var frameLayout: FrameLayout? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        vieww = LayoutInflater.from(activity_twitter)
            .inflate(R.layout.fragment_downloads_twitter, container, false)

        frameLayout = vieww.findViewById(R.id.fl_adplaceholder_twitter_download)

        // New list instances each time the view is made; adapterT only sees them once preload
        // wraps the new fileList.
        f_path = arrayListOf<String>()
        fileList = arrayListOf<File>()
        f_name = arrayListOf<String>()
        f_size = arrayListOf<String>()
        f_dates = arrayListOf<String>()
        progress_bar_2  =  vieww.findViewById(R.id.progress_twitter_download)
        indownloading = vieww.findViewById(R.id.recycler_twitter_downloading)
        downloads = vieww.findViewById(R.id.recycler_twitter)
        noDownloadTextView = vieww.findViewById(R.id.noDownload)
        layoutAnimation = AnimationUtils.loadLayoutAnimation(activity_twitter, R.anim.layout_animation_from_bottom)

        // The result is ignored; on emulated storage the call does nothing.
        resetExternalStorageMedia(requireContext())

        // preload must finish before loadDownloads, since it assigns the lateinit adapterT that
        // loadDownloads attaches; it runs on Main, where the shown list is read.
        TwitterPreloadLauncher(CoroutineScope(Dispatchers.IO).also { loadScope = it }, this).start()

        // The first tick comes after 500 ms, then one every 500 ms until onDestroyView cancels the
        // timer.
        Timer().also { pollTimer = it }.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Runs on the timer's background thread
                if (fragment_twitter_neww.twitterDownloadID>0) {
                    activity_twitter.runOnUiThread {
                        indownloading.visibility = View.VISIBLE
                        if (TwitterService.T_Id.isNotEmpty()) {
                            // The empty message is only hidden here, never shown again, even when
                            // T_Id later empties.
                            noDownloadTextView.visibility = View.GONE

                        }
                        // Each tick builds a new adapter and layout manager over the same
                        // TwitterService lists, so removals made by the receiver appear within one
                        // tick.
                        downloadingAdapterT =  twitterDownloadingAdapter(TwitterService.T_Id, TwitterService.T_name_d, TwitterService.TProgress, TwitterService.T_size_d)
                        indownloading.layoutManager = LinearLayoutManager(context)
                        indownloading.adapter = downloadingAdapterT
                        downloadingAdapterT.notifyDataSetChanged()
                    }

                }

            }
        }, 500, 500)


        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)

        // The field lives with the fragment, so a view rebuilt by the pager does not add a second
        // registration.
        if (receiver == null) {
            receiver = TwitterReceiver()
            requireContext().registerReceiver(receiver, filter)
        }



        return vieww
    }

    /**
     * When old entries exist, clears all five lists and notifies the current adapterT so it does
     * not keep showing removed rows. Then it rescans and wraps the refilled fileList in a new
     * adapter; attaching it is left to loadDownloads.
     */
    fun preload() {
        if (fileList.size > 0) {
            f_path.clear()
            fileList.clear()
            f_size.clear()
            f_name.clear()
            f_dates.clear()
            adapterT.notifyDataSetChanged()
        }
        SharedMethods.getFromSdcard()
        adapterT = twitter_Data_Adapter(fileList)
        downloads.setHasFixedSize(true)
        // Drops view holders made for the previous adapter.
        downloads.recycledViewPool.clear()
    }

    /**
     * Holds no state of its own; it works only on the companion lists and TwitterService's static
     * lists.
     */
    class TwitterReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {

            if (intent.action == DownloadManager.ACTION_NOTIFICATION_CLICKED) {
                // Clears every tracked download, not just one; after the clears T_Id is empty, so
                // the service is always stopped when this branch runs.
                if (TwitterService.T_Id.size > 0) {
                    TwitterService.T_Id.clear()
                    TwitterService.TProgress.clear()
                    TwitterService.T_name_d.clear()
                    TwitterService.T_size_d.clear()
                    downloadingAdapterT.notifyDataSetChanged()

                    if (TwitterService.T_Id.isEmpty()) {
                        val stopIntent = Intent(activity_twitter, TwitterService::class.java)
                        activity_twitter.stopService(stopIntent)
                    }
                }
            }


            if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE ){

                if (TwitterService.T_Id.size > 0 ) {

                    // Remove the entry of the download that the broadcast names (finished or failed)
                    var position = -1
                    var found = false
                    // The loop does not break, so if an id repeats, the last matching index wins;
                    // a missing extra gives -1, which matches no id.
                    val size: Int = TwitterService.T_Id.size
                    for (i in 0 until size) {
                        if (TwitterService.T_Id.get(i) == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                            position = i
                            found = true
                        }
                    }
                    if (found) {
                        // The same index is removed from all four lists to keep them aligned for
                        // twitterDownloadingAdapter.
                        TwitterService.T_Id.removeAt(position)
                        TwitterService.T_size_d.removeAt(position)
                        TwitterService.T_name_d.removeAt(position)
                        TwitterService.TProgress.removeAt(position)
                        downloadingAdapterT.notifyDataSetChanged()

                        if (TwitterService.T_Id.isEmpty()) {
                            val stopIntent = Intent(activity_twitter, TwitterService::class.java)
                            activity_twitter.stopService(stopIntent)
                        }
                    }
                }

                // Rescans on every completion broadcast, even when no tracked id matched; adapterT
                // must already be assigned by preload.
                f_path.clear()
                fileList.clear()
                f_size.clear()
                f_name.clear()
                f_dates.clear()
                SharedMethods.getFromSdcard()
                adapterT.notifyDataSetChanged()

            }

        }

    }


    class SharedMethods {

        companion object {

            // Collects the downloaded twitter videos, newest first
            @SuppressLint("SimpleDateFormat")
            fun getFromSdcard() {

                // Hard-coded path; if it is not a directory, the lists stay empty.
                val file =
                    File("/storage/emulated/0/Download/")
                if (file.isDirectory) {

                    if (file.listFiles() != null) {
                        // listFiles is called again, so the stored listing is the second one.
                        listFile = file.listFiles()

                        // Newest first by modification time, which fixes the order in all five
                        // lists.
                        listFile?.sortByDescending { it.lastModified() }
                        for (i in listFile!!.indices) {

                            var name = listFile!![i].name

                            // Case-sensitive: the name must start with "twitter" and end with
                            // ".mp4".
                            if (name.endsWith(".mp4") && name.startsWith("twitter")) {
                                val lastModDate = Date(listFile!![i].lastModified())
                                // Day/month/two-digit year, in the device's default time zone.
                                val dateFormat = SimpleDateFormat("dd/MM/yy")
                                val formattedDate: String = dateFormat.format(lastModDate)

                                // Integer division to KiB truncates the remainder before
                                // converting to MB; for example 5,767,168 bytes gives 5632 KiB,
                                // then 5.5, shown as "(5.50 MB)". Files under 1024 bytes show
                                // "(0.00 MB)".
                                sizeInMb = (listFile!![i].length() / 1024).toDouble()
                                sizeInMb /= 1024
                                // At least one integer digit and always two decimals, with no
                                // grouping separator.
                                val formatter = DecimalFormat("####0.00")

                                var sizemb ="("+formatter.format(sizeInMb)+" MB)"

                                f_path.add(listFile!![i].absolutePath)
                                fileList.add(listFile!![i])
                                f_name.add(listFile!![i].name)
                                f_dates.add(formattedDate)
                                f_size.add(sizemb)

                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * The delay runs on the caller's dispatcher and is cancellable, so cancelling loadScope during
     * the wait skips the UI update. It then attaches adapterT and the animation and hides the
     * spinner.
     */
    suspend fun loadDownloads() {
        delay(500) // Short delay before showing the downloads

        // Update UI components in the main thread
        withContext(Dispatchers.Main) {
            downloads.layoutManager = LinearLayoutManager(context)
            downloads.layoutAnimation = layoutAnimation
            downloads.adapter = adapterT
            progress_bar_2.visibility = View.GONE
            // The empty message shows when no saved twitter video was listed.
            if (fileList.isEmpty()) {
                noDownloadTextView.visibility = View.VISIBLE
            } else {
                noDownloadTextView.visibility = View.GONE
            }


        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops future ticks; a tick already posted to the UI thread may still run.
        pollTimer?.cancel()
        // Cancels the coroutines started on this scope, including a pending loadDownloads.
        loadScope?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        mNativeAd?.destroy()
        // Unregisters through the same fragment's receiver field that onCreateView checked.
        receiver?.let { requireContext().unregisterReceiver(it) }
    }

    override fun onDetach() {
        super.onDetach()
        mNativeAd?.destroy()

    }

    /**
     * On emulated storage it returns false without broadcasting. Otherwise it broadcasts
     * ACTION_MEDIA_MOUNTED for the storage root and returns true. A SecurityException also returns
     * true.
     */
    fun resetExternalStorageMedia(context: Context?): Boolean {
        return try {
            if (Environment.isExternalStorageEmulated()) {
                false
            } else {
                val uri = Uri.parse("file://" + Environment.getExternalStorageDirectory())
                val intent = Intent(Intent.ACTION_MEDIA_MOUNTED, uri)
                context?.sendBroadcast(intent)
                true
            }
        } catch (e: SecurityException) {
            true
        }
    }



}
