/*
 * Turns a page URL into a queued system download. DownloadVideo shows a progress dialog and starts
 * VideoLinkTask, which fetches the page HTML off the main thread and pulls out the quoted address
 * that follows og:video. onPostExecute then points a DownloadManager request at the external
 * Download folder. It stores the download id in the companion and InstaService lists, starts
 * InstaService and marks tab 1. Ad loading is separate: load_inter and reloadad only keep the
 * latest loaded interstitial in interstitialAd.
 */
package com.rendatra.video.downloader.Helper

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.services.InstaService
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

class InstagramVideoDownloader2(private val context: Context, private val VideoURL: String) : VideoDownloader {
    /**
     * Optional base name set before DownloadVideo, without extension. Null or empty selects a
     * timestamped default.
     */
    @JvmField
    var fileName : String? = null  //Name of the file
    var progressDialog: ProgressDialog? = null //Progress dialog to show downloading process to user
    /**
     * Filled by createDirectory from PrefManager.getFileName.
     */
    var number = 0
    var subFolder: File? = null
    private var prefManager: PrefManager? = null
    private var interstitialAd: InterstitialAd? = null

    companion object{
        /**
         * Id of the most recently enqueued download, shared by all instances. It stays 0 until the
         * first enqueue.
         */
        var instaDownloadId : Long = 0

        // Index of the n-th occurrence (counted from 0) of substr in str, or -1
        private fun ordinalIndexOf(str: String, substr: String, n: Int): Int {
            // Example: str = `og:video" content="X"` with substr `"` and n = 1. The first pass
            // finds the quote at 8, the loop runs once more and finds 18, then stops and returns
            // 18.
            var pos = -1
            var n = n
            do {
                pos = str.indexOf(substr, pos + 1)
            } while (n-- > 0 && pos != -1)
            return pos
        }
    }

    /**
     * The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
     */
    override fun DownloadVideo() {
        progressDialog = ProgressDialog(context)
        progressDialog!!.setTitle("Generating download link")
        progressDialog!!.show()
        progressDialog!!.setCancelable(false)
        // getVideoId returns the URL unchanged, so the page itself is fetched.
        VideoLinkTask().execute(getVideoId(VideoURL))
    }

    /**
     * Ensures the external Download folder exists and returns its path. It also reads number from
     * PrefManager.
     */
    override fun createDirectory(): String? {
        val dir_path = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "Download"
        val dir_download = File(dir_path)
        dir_download.mkdirs()
        prefManager = PrefManager(context)
        number = prefManager!!.getFileName()
        subFolder = null
        // When the folder exists, subFolder is set to that same Download directory, which is then
        // created if still missing.
        if (!dir_download.exists()) {
            dir_download.mkdirs()
        } else subFolder =
            File(Environment.getExternalStorageDirectory().toString() + File.separator + "Download")
        if (!subFolder!!.exists()) subFolder!!.mkdirs()
        return subFolder!!.path
    }

    /**
     * Loads an interstitial into interstitialAd. A failure clears the field and tries once more
     * through reloadad.
     */
    fun load_inter() {
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context, context.resources.getString(R.string.Ad_Mob_Intersticial_ID), adRequest, object : InterstitialAdLoadCallback(){
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.i("TAG", loadAdError.message)
                interstitialAd = null
                reloadad()
            }

            override fun onAdLoaded(ad: InterstitialAd) {

                interstitialAd = ad


                // Only ads loaded here get this callback. Dismissal loads the next ad through
                // reloadad.
                interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        reloadad()
                        super.onAdDismissedFullScreenContent()
                        Log.d("TAG", "The ad was dismissed.")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d("TAG", "The ad failed to show.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // The reference is dropped as soon as the ad shows, so the same shown ad
                        // is not kept for reuse.
                        interstitialAd = null
                        Log.d("TAG", "The ad was shown.")
                    }
                })
            }

        })
    }

    /**
     * Single load attempt with no retry and no full-screen callback, so dismissing an ad loaded
     * here triggers no further reload.
     */
    fun reloadad() {
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context, context.resources.getString(R.string.Ad_Mob_Intersticial_ID), adRequest, object : InterstitialAdLoadCallback(){
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.i("TAG", loadAdError.message)
                interstitialAd = null
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }

        })
    }

    @SuppressLint("StaticFieldLeak")
    inner class VideoLinkTask : AsyncTask<String?, Void?, String>() {
        override fun doInBackground(vararg urls: String?): String {
            var httpConnection: HttpURLConnection? = null
            try {
                val url = URL(urls[0])
                httpConnection = url.openConnection() as HttpURLConnection
                httpConnection.connect()

                val `is` = httpConnection.inputStream
                var line: String
                var separator: String
                val reader = BufferedReader(InputStreamReader(`is`))
                // This first line is only read to check the page is not empty. It is not searched
                // for og:video.
                if (reader.readLine() != null) {
                    do {
                        // Reaching end of stream without an og:video line returns the sentinel,
                        // and finally still disconnects.
                        line = reader.readLine() ?: return "No URL" //loop over all source code lines line by line
                        if (line.contains("og:title")) {   //find lines containing title
                            Log.e("Hello", "VideoTitle")
                        }
                    } while (!line.contains("og:video"))
                    // The line is cut to start at og:video, so quote 0 ends the property value,
                    // quote 1 opens the content value and quote 2 closes it.
                    val startIndex = line.indexOf("og:video") //find the position of various parts of text on the line.
                    line = line.substring(startIndex)
                    separator = "\""
                    val endIndex = ordinalIndexOf(line, separator, 2)
                    // Fewer than three quotes after og:video means no complete content value.
                    if (endIndex == -1) return "No URL"
                    var link = line.substring(ordinalIndexOf(line, separator, 1) + 1, endIndex)
                    //Video link is the quoted value following og:video
                    if (link.contains("amp;")) {
                        // Unescapes HTML query separators, e.g. "a=1&amp;b=2" becomes "a=1&b=2".
                        link = link.replace("amp;", "")
                    }
                    if (!link.contains("https")) { //Replace link if needed
                        link = link.replace("http", "https")
                    }
                    Log.e("Hello1", link)
                    return link
                }
            } catch (e: IOException) {
            } finally {
                httpConnection?.disconnect()
            }
            // Sentinel used for an IOException, an empty page and an og:video line without a quoted
            // content value. onPostExecute tests it with contains.
            return "No URL"
        }

        override fun onPostExecute(link: String) {
            super.onPostExecute(link)
            // Sentinel from doInBackground: show an error and close the dialog without starting a
            // download.
            if (link.contains("No URL")) {
                // A Toast needs a Looper on the current thread, so one is prepared only when the
                // thread has none.
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
                Toast.makeText(context, "Wrong Video URL or Private Video Can't be downloaded", Toast.LENGTH_SHORT).show()
                progressDialog!!.dismiss()
            } else {

                // Called for its side effects of creating the folder and reading number. Its
                // returned path is not used here.
                createDirectory()
                // A user name "clip" becomes "clip.mp4". The default combines "instaVideo",
                // Date().toString() and ".mp4".
                if (fileName == null || fileName == "") {
                    fileName = "instaVideo" + Date().toString() + ".mp4" //If no file name is set by user then set it to default name
                }else{
                    fileName = "$fileName.mp4"
                }
                try {
                    val downloadId: Long
                    val dir_path = Environment.getExternalStorageDirectory().toString() + File.separator + "Download" + File.separator
                    val dir_download = File(dir_path)
                    if (!dir_download.exists()) dir_download.mkdir()
                    Log.e("link_type", link.toString())
                    val fullFilePath = "file://$dir_path" + fileName
                    // If the DownloadManager service is null, the inner run yields null and !!
                    // throws. The catch below turns this, like any enqueue error, into a toast.
                    downloadId =
                        Uri.parse(link)?.run {
                            val request =
                                DownloadManager.Request(this).apply {
                                    setDestinationUri(Uri.parse(fullFilePath))
                                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                }
                            progressDialog!!.dismiss()
                            (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?)
                                ?.run {
                                    enqueue(request)
                                }
                        }!!
                    // Id and file name are appended to InstaService's lists together, so entries
                    // added here line up by position.
                    instaDownloadId = downloadId
                    val simpleIntent = Intent(Instagaram_main_activity.activity_insta, InstaService::class.java)
                    Instagaram_main_activity.activity_insta.startService(simpleIntent)
                    // Puts ic_circle on the right of tabText and installs it as tab 1's view. This
                    // relies on Instagaram_main_activity's static activity_insta, tabText and
                    // tabLayout being set.
                    Instagaram_main_activity.tabText.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_circle,
                        0
                    )
                    Instagaram_main_activity.tabLayout.getTabAt(1)!!.customView =
                        Instagaram_main_activity.tabText
                    InstaService.insta_Id.add(instaDownloadId)
                    InstaService.insta_name_d.add(fileName!!)

                } catch (e: Exception) {
                    if (Looper.myLooper() == null) {
                        Looper.prepare()
                    }
                    Toast.makeText(context, "Video Can't be downloaded! Try Again", Toast.LENGTH_SHORT).show()
                    progressDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Identity mapping: the downloader fetches exactly the link it was given.
     */
    override fun getVideoId(link: String?): String? {
        return link
    }


}
