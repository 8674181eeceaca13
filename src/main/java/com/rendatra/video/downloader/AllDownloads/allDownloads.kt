/*
 * Lists the .mp4 files in the device's Download folder, newest first, each with its name, date and
 * size. onCreate creates the lists, binds the views and hands a PreloadCoroutine this activity
 * along with the screen's IO scope. getFromSdcard fills fileList and four parallel string lists.
 * preload wraps fileList in the adapter, and refreshDownloads then switches to the main thread to
 * toggle the empty message and attach that adapter, so preload has to run first. Both the back
 * button and the system back action open HomeActivity and close this screen.
 */
package com.rendatra.video.downloader.AllDownloads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.R
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.downloads.preload.PreloadCoroutine

class allDownloads : AppCompatActivity() {

    lateinit var activity: Activity
    lateinit var downloads: RecyclerView
    lateinit var back: ImageButton

    companion object {
        /**
         * Set to the newest instance in onCreate; since it is lateinit, reading it before any
         * onCreate has run throws.
         */
        lateinit var activity_allDown: Activity
    }

    lateinit var adapter: allDownloadAdapter
    /**
     * f_path, f_size, f_name and f_dates grow in step with fileList, so index i in every list
     * describes the same file.
     */
    lateinit var f_path: ArrayList<String>
    lateinit var f_size: ArrayList<String>
    lateinit var f_name: ArrayList<String>
    lateinit var f_dates: ArrayList<String>
    lateinit var fileList: ArrayList<File>
    lateinit var listFile: Array<File>
    /**
     * Overwritten for each matching file, so afterwards it holds only the size of the last one.
     */
    var sizeInMb: Double = 0.0
    private var animation: LayoutAnimationController? = null
    // Owned by this screen and cancelled with it, so a scan still running stops touching its views.
    private val scope = CoroutineScope(Dispatchers.IO)
    lateinit var noDownloadTextView: TextView
    lateinit var progress_bar: ProgressBar

    /**
     * Needs onCreate to have created the lists and bound downloads; the adapter is built over the
     * fileList that getFromSdcard has just filled.
     */
    fun preload() {
        getFromSdcard()
        adapter = allDownloadAdapter(fileList)
        downloads.setHasFixedSize(true)
    }

    suspend fun refreshDownloads() {
        // Waits half a second before the list is shown.
        delay(500)
        withContext(Dispatchers.Main) {
            if (fileList.isEmpty()) {
                noDownloadTextView.visibility = View.VISIBLE
            } else {
                noDownloadTextView.visibility = View.GONE
            }
            // Dropping pooled views and installing a fresh layout manager lets the from-bottom
            // layout animation play for the newly attached adapter.
            downloads.recycledViewPool.clear()
            downloads.layoutManager = LinearLayoutManager(applicationContext)
            downloads.layoutAnimation = animation
            downloads.adapter = adapter
            progress_bar.visibility = View.GONE
        }

    }

    fun getFromSdcard() {
        // If this is not a directory or cannot be listed, every list stays empty and
        // refreshDownloads shows the no-downloads text.
        val file = File("/storage/emulated/0/Download/")
        if (file.isDirectory) {
            //sort array to descending order
            if (file.listFiles() != null) {
                try {
                    listFile = file.listFiles()
                    if (listFile.size > 1) {
                        // Newest modification time first, so the adapter shows the most recent
                        // videos at the top.
                        listFile.sortByDescending { it.lastModified() }
                    }
                    for (i in listFile.indices) {
                        // The suffix check is case-sensitive, so a name ending in ".MP4" is
                        // skipped.
                        if (listFile[i].name.endsWith(".mp4")) {
                            val timestamp = listFile[i].lastModified()
                            val lastModDate = Date(timestamp)
                            val df2 = SimpleDateFormat("dd/MM/yy")
                            val formattedDate: String = df2.format(lastModDate)
                            val fileSize = listFile[i].length()
                            // Long division truncates to whole KiB before the second divide:
                            // 1,572,864 bytes gives 1536, then 1.5, shown as "(1.50 MB)", while
                            // 1,500 bytes gives 1 and shows as "(0.00 MB)".
                            sizeInMb = ((fileSize / 1024).toDouble()) / 1024;
                            val numberAsString: String =
                                DecimalFormat("####0.00").format(sizeInMb)
                            val finalSize = "(" + numberAsString + " MB)"
                            f_path.add(listFile[i].absolutePath)
                            fileList.add(listFile[i])
                            f_name.add(listFile[i].name)
                            f_dates.add(formattedDate)
                            f_size.add(finalSize)

                        }

                    }
                } catch (e: IllegalStateException) {

                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any coroutine launched in it, including the preload scan,
        // once the screen is gone.
        scope.cancel()
    }

    override fun onBackPressed() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_downloads)
        f_path = ArrayList()
        fileList = ArrayList()
        f_name = ArrayList()
        f_size = ArrayList()
        f_dates = ArrayList()
        activity_allDown = this
        progress_bar = findViewById(R.id.progress_status_whatsapp_d)
        animation = AnimationUtils.loadLayoutAnimation(
            applicationContext,
            R.anim.layout_animation_from_bottom
        )
        downloads = findViewById(R.id.recyclerview);
        noDownloadTextView = findViewById(R.id.noDownload)
        // The returned Boolean is ignored here.
        resetExternalStorageMedia(applicationContext)
        // load the file list in the background, then show it
        // The directory scan runs on the IO dispatcher; the list is only attached to the view
        // afterwards.
        PreloadCoroutine(this).also { it.scope = scope }()

        back = findViewById(R.id.back_btn)

        // Does the same as onBackPressed, so both exits land on HomeActivity.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@allDownloads, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }

        })


    }

    fun resetExternalStorageMedia(context: Context): Boolean {
        // With emulated storage no broadcast is sent and this returns false; true means the scan
        // request went out, or the system refused it with a SecurityException.
        if (Environment.isExternalStorageEmulated()) {
            return false
        }
        //sending a root level to mediascanner
        val sendIntent = Intent(Intent.ACTION_MEDIA_MOUNTED)
        sendIntent.data =
            Uri.parse("file://" + buildString { append(Environment.getExternalStorageDirectory()) })
        try {
            context.sendBroadcast(sendIntent)
        } catch (e: SecurityException) {
        }
        return true
    }
}
