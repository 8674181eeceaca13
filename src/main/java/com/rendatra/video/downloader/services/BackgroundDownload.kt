/*
 * Runs a service that checks the system DownloadManager every 100 ms on one download and writes
 * its formatted size and percent into shared static lists. On each start command, the number of
 * ids in the companion's f_Id list picks the work. A count of one, two or three starts a Timer
 * that watches the id at index 0, 1 or 2, after appending a placeholder to fProgress and f_size_d.
 * When the watched download reaches 100 percent, the timer stops and a completion toast is posted
 * to the UI thread of Facebook_main_Activity. A count of zero stops the service, and onDestroy
 * cancels every timer it started.
 */
package com.rendatra.video.downloader.services

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.os.SystemClock

import androidx.core.app.NotificationCompat

import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity

import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class BackgroundDownload : Service() {

    /**
     * Picks the 1024-based unit as floor(log base 1024 of length), so 1,572,864 bytes gives about
     * 2.06, group 2, 1.5, and "1.5 MB". The pattern keeps at most one decimal. Zero or negative
     * input, including the -1 of an unknown total, returns "0" with no unit.
     */
    private fun calculateFileSize(length: Long): String {
        if (length <= 0) {
            return "0"
        }
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(length.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(length / Math.pow(1024.0, digitGroups.toDouble())).toString() + " " + units[digitGroups]
    }

    /**
     * Assigned only in the Android O and later branch of onStartCommand.
     */
    lateinit var mNotiManager:NotificationManager
    lateinit var mNotiBuilder: NotificationCompat.Builder
    lateinit var  notificChannel: NotificationChannel
    var checkerrr = true
    lateinit var timer : Timer
    // Every poll this service started, cancelled when it is destroyed.
    private val timers = ArrayList<Timer>()
    var set2: Set<String>? = emptySet()

    /**
     * The branch depends on f_Id.size at the moment of the call, so the id appended last before a
     * start is the one watched. For example, with two ids the new timer polls f_Id[1].
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Foreground Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotiManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotiBuilder = NotificationCompat.Builder(this, "my_channel_01")
                    .setContentTitle("Video Downloader is Running")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText("Downloading Videos")
                    .setTicker("Notification Service is ready")
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .setAutoCancel(true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The channel must exist before a notification is posted on it. Creating it again
                // with the same id on later starts keeps a single channel.
                notificChannel = NotificationChannel("my_channel_01", "My Notifications", NotificationManager.IMPORTANCE_HIGH)
                notificChannel.description = "Channel description"

                notificChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                mNotiManager.createNotificationChannel(notificChannel)
                mNotiBuilder.setChannelId("my_channel_01")
                // Puts the service in the foreground under notification id 1, the same id that
                // show_notf posts to.
                startForeground(1, mNotiBuilder.build())
            } else {
                mNotiBuilder.setChannelId("my_channel_01")
                mNotiManager.notify(1, mNotiBuilder.build())
            }
        }

        // Only API level 24 exactly gets the plain notification. Levels below 24 and level 25 post
        // none here.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

            show_notf()
        }

        // Captured by each timer task below and queried from that timer's own thread.
        val mdDownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

        // At most one timer starts per call, and only for counts one to three. With four or more
        // ids, no poll is started.
        if(f_Id.size==1)
        {
            // Placeholder that the poll overwrites at index 0 once the list holds an entry there.
            fProgress.add(0.0)
            f_size_d.add("0MB")
            val timer = Timer().also { timers.add(it) }
            // Runs on the Timer's background thread, first after 100 ms and then every 100 ms.
            // Fixed-rate scheduling runs missed periods in quick succession.
            timer.scheduleAtFixedRate(object : TimerTask(){
                override fun run() {
                    val query = DownloadManager.Query()

                    // If f_Id has been emptied, there is no index 0 left to watch, so polling
                    // stops.
                    if(f_Id.size > 0) {
                        if (f_Id[0] != null) {
                            query.setFilterById(f_Id[0])
                            val cursor = mdDownloadManager!!.query(query)
                            if (cursor != null) {
                                // An empty cursor means DownloadManager no longer knows this id,
                                // for example after removal, so polling stops.
                                if (cursor.moveToFirst()) {
                                    val sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

                                    val size = cursor.getLong(sizeIndex)
                                    try {
                                        if(f_size_d.size>0) {
                                            f_size_d[0] = calculateFileSize(size)
                                        }
                                    } catch (e: IndexOutOfBoundsException) {
                                    }
                                    val downloaded = cursor.getLong(downloadedIndex)
                                    var progress = 0.0
                                    // DownloadManager reports -1 until the total size is known,
                                    // and progress stays 0 until then. For example, 5,242,880 of
                                    // 10,485,760 bytes gives 50.0.
                                    if (size != -1L) {
                                        progress = downloaded * 100.0 / size
                                    }

                                    // At global positions
                                     if(fProgress.size>0) {
                                         fProgress[0] = progress
                                     }

                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer.cancel()
                                    // Completion is detected by exact equality, which is reached
                                    // when downloaded equals size.
                                    if (progress == 100.0) {
                                        timer.cancel()
                                        // activity_face is read on the timer thread. runOnUiThread
                                        // hands the shared runnable to the activity's main thread,
                                        // where a toast may be shown.
                                        Facebook_main_Activity.activity_face.runOnUiThread(DownloadCompleteToastRunnable1.instance)

                                    }
                                } else timer.cancel()
                                // Reached even after cancel, because cancelling a Timer does not
                                // end the run already in progress.
                                cursor.close()
                            }
                        }
                    } else timer.cancel()

                }

            },100,100)
        }

        else if(f_Id.size==2)
        {
            // Same poll as for one id, but it watches index 1 of f_Id, fProgress and f_size_d and
            // posts DownloadCompleteToastRunnable2 on completion.
            fProgress.add(0.0)
            f_size_d.add("0MB")
            val timer= Timer().also { timers.add(it) }
            timer.scheduleAtFixedRate(object : TimerTask(){
                override fun run() {
                    val query = DownloadManager.Query()

                    if(f_Id.size > 1) {
                        if (f_Id[1] != null) {

                            query.setFilterById(f_Id[1])
                            val cursor = mdDownloadManager!!.query(query)
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    val sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

                                    val size = cursor.getLong(sizeIndex)
                                    try {
                                        if(f_size_d.size>1) {
                                            f_size_d[1] = calculateFileSize(size)
                                        }
                                    } catch (e: IndexOutOfBoundsException) {
                                    }
                                    val downloaded = cursor.getLong(downloadedIndex)
                                    var progress = 0.0
                                    if (size != -1L) {
                                        progress = downloaded * 100.0 / size
                                    }

                                    // At global positions
                                    if(fProgress.size>1) {
                                        fProgress[1] = progress
                                    }

                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer.cancel()
                                    if (progress == 100.0) {
                                        timer.cancel()
                                        Facebook_main_Activity.activity_face.runOnUiThread(DownloadCompleteToastRunnable2.instance)

                                    }
                                } else timer.cancel()
                                cursor.close()
                            }
                        }
                    } else timer.cancel()

                }

            },100,100)
        }

        else if(f_Id.size==3)
        {
            // Same poll again for index 2, posting DownloadCompleteToastRunnable3 on completion.
            fProgress.add(0.0)
            f_size_d.add("0MB")
            val timer= Timer().also { timers.add(it) }
            timer.scheduleAtFixedRate(object : TimerTask(){
                override fun run() {
                    val query = DownloadManager.Query()

                    if(f_Id.size > 2) {
                        if (f_Id[2] != null) {

                            query.setFilterById(f_Id[2])
                            val cursor = mdDownloadManager!!.query(query)
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    val sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

                                    val size = cursor.getLong(sizeIndex)
                                    try {
                                        if(f_size_d.size>2) {
                                            f_size_d[2] = calculateFileSize(size)
                                        }
                                    } catch (e: IndexOutOfBoundsException) {
                                    }
                                    val downloaded = cursor.getLong(downloadedIndex)
                                    var progress = 0.0
                                    if (size != -1L) {
                                        progress = downloaded * 100.0 / size
                                    }

                                    // At global positions
                                    if(fProgress.size>2) {
                                        fProgress[2] = progress
                                    }

                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer.cancel()
                                    if (progress == 100.0) {
                                        timer.cancel()
                                        Facebook_main_Activity.activity_face.runOnUiThread(DownloadCompleteToastRunnable3.instance)

                                    }
                                } else timer.cancel()
                                cursor.close()
                            }
                        }
                    } else timer.cancel()

                }

            },100,100)
        }

        // With no ids left, the service stops itself. The scan only checks that this class is
        // among the running services.
        if(f_Id.size==0)
        {
            // If service is running then stop it
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var serviceExist =false
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BackgroundDownload::class.java.name == service.service.className) {
                    serviceExist = true
                }
            }
            if (serviceExist) {
                val intent = Intent(this,BackgroundDownload::class.java)
                // Stopping leads to onDestroy, which cancels the pollers still registered in
                // timers.
                stopService(intent)
            }
        }

        // Asks the system to recreate the service after killing it. onStartCommand may then get a
        // null intent, which this method never reads.
        return START_STICKY
    }

    /**
     * When the app's task is removed, schedules this service to start again 500 ms later.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val restartServiceIntent = Intent(this, BackgroundDownload::class.java)
        val restartServicePendingIntent = PendingIntent.getService(applicationContext, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT)
        val alarmService = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The indexed assignment calls AlarmManager.set with the elapsed-realtime clock, which
        // does not wake a sleeping device, and a one-shot PendingIntent.
        alarmService[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500] = restartServicePendingIntent
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // Ends every poll this instance started, so no timer keeps writing the shared lists after
        // the service is gone.
        timers.forEach { it.cancel() }
        super.onDestroy()
    }


    /**
     * The service is only started, never bound, so binding returns no interface.
     */
    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    lateinit var mactivityManager: ActivityManager
    var counter = 0


    /**
     * Posts a plain notification with id 1 on channel "101". It is called only on API 24, where
     * channel ids are ignored.
     */
    fun show_notf()
    {
        val channeId="101"

        val mBuilder = NotificationCompat.Builder(this,channeId)
                .setSmallIcon(R.drawable.newlogodownloader)
                .setContentTitle("Video Downloader")
                .setContentText("Downloading Videos")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(1, mBuilder.build())
    }

    /**
     * Shared by position across the process: index i of fProgress and f_size_d describes the
     * download whose id is f_Id[i]. f_name_d is not touched in this file.
     */
    companion object
    {
        var fProgress = ArrayList<Double>()
        var f_Id = ArrayList<Long>()
        var f_name_d = ArrayList<String>()
        var f_size_d = ArrayList<String>()
    }

}
