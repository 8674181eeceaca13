/*
 * A started Service that tracks the progress of downloads whose DownloadManager ids sit in the
 * shared companion lists, where index i of insta_Id, insta_size and insta_Progress all describe
 * one download. Each start command looks at how many ids insta_Id holds (one, two or three) and
 * starts one Timer for the last index, so an id has to be in the list before the start command
 * arrives. Every 100 ms that timer queries DownloadManager and writes a formatted total size and a
 * percent into the matching slots, stopping when the download fails, reaches 100%, loses its row
 * or drops out of the list. On completion it posts the matching toast Runnable to the UI thread.
 * On Android O and up the service runs in the foreground, onTaskRemoved schedules a restart 500 ms
 * later, and onDestroy cancels every timer it started.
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
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.R
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class InstaService : Service() {
    var set2: Set<String>? = emptySet()
    lateinit var timer: Timer
    // Every poll this service started, cancelled when it is destroyed.
    private val timers = ArrayList<Timer>()
    lateinit var mNotiBuilder: NotificationCompat.Builder
    lateinit var mNotiManager: NotificationManager
    var counter = 0
    var checkerrr: Boolean = true
    /**
     * Cancelling here stops any poll still running, so no TimerTask keeps querying or writing the
     * lists after the service is gone; cancelling a Timer that has already stopped itself has no
     * effect.
     */
    override fun onDestroy() {
        timers.forEach { it.cancel() }
        super.onDestroy()
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    /**
     * Turns a byte count into text such as "1.5 MB", with grouping and at most one decimal: 1,023
     * bytes stays "1,023 B". Zero or a negative count gives "0", which covers the -1 that
     * DownloadManager reports before the total size is known.
     */
    private fun calculateFileSize(length: Long): String {
        var result: String
        if (length <= 0L) {
            result = "0"
        } else {
            val sizeUnits: Array<String> =
                arrayOf("B", "kB", "MB", "GB", "TB")
            // The unit index is the floor of log base 1024 of length. For example, 1,572,864 bytes
            // gives about 2.06, so 2 ("MB"), and 1,572,864 / 1024² = 1.5.
            val digitGroups: Int = (Math.log10(length.toDouble()) / Math.log10(1024.0)).toInt()
            result =
                DecimalFormat("#,##0.#").format(
                    length.toDouble() / Math.pow(
                        1024.0,
                        digitGroups.toDouble()
                    )
                ) + " " + sizeUnits[digitGroups]
        }
        return result
    }

    lateinit var notificChannel: NotificationChannel
    lateinit var mactivityManager: ActivityManager

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        //show start foreground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotiManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotiBuilder =
                NotificationCompat.Builder(this, "my_channel_01")
            mNotiBuilder
                .setContentTitle("Video Downloader is Running")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(
                    Notification.DEFAULT_ALL
                )
                .setContentText("Downloading Videos")
                .setTicker("Notification Service is ready")
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true).setAutoCancel(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificChannel =
                    NotificationChannel("my_channel_01", "My Notifications", NotificationManager.IMPORTANCE_HIGH)

                // Configure the notification channel.
                notificChannel.description = "Channel description"

                notificChannel.lockscreenVisibility =
                    Notification.VISIBILITY_PUBLIC
                // Creating the channel on every start command is allowed: an existing channel with
                // this id is kept and only its name and description are updated.
                mNotiManager.createNotificationChannel(notificChannel)
                mNotiBuilder.setChannelId("my_channel_01")
                // Start foreground service.
                startForeground(1, mNotiBuilder.build())
            } else {
                mNotiBuilder.setChannelId("my_channel_01")
                mNotiManager.notify(1, mNotiBuilder.build())
            }
        }
        // On exactly API 24 (N) there is no foreground start; a plain notification with id 1 is
        // posted instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            show_notf()
        }
        // The safe cast leaves this null if the service is unavailable; the timer tasks below
        // dereference it with !!.
        val downloadManager =
            getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

        // Each start command adds one slot and one poll, chosen by the current list size: one id
        // polls index 0, two polls index 1 and three polls index 2. Any other count starts no
        // poll.
        if (insta_Id.size == 1) {
            // The placeholders stay until the first poll, 100 ms later, replaces them.
            insta_Progress.add(0.0)
            insta_size.add("0MB")

            // Keeping the timer in timers is what lets onDestroy cancel it.
            val timer1 = java.util.Timer().also { timers.add(it) }
            // The task first runs after 100 ms and then every 100 ms on the Timer's own background
            // thread, so the shared lists are written off the main thread.
            timer1.schedule(object : TimerTask() {
                override fun run() {
                    val q = DownloadManager.Query()
                    // If the list has shrunk below this slot, the poll ends for good.
                    if (insta_Id.size > 0) {
                        if (insta_Id[0] != null) {
                            q.setFilterById(insta_Id[0])
                            val c = downloadManager!!.query(q)
                            if (c != null) {
                                // No row means DownloadManager no longer knows this id, so polling
                                // stops; the cursor is still closed below.
                                if (c.moveToFirst()) {
                                    val sizeIndex =
                                        c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex =
                                        c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                                    var size: Long = c.getLong(sizeIndex)
                                    try {
                                        if (insta_size.size > 0) {
                                            // The lists are shared across threads and can shrink
                                            // between the size check and the write; the catch
                                            // simply skips that update.
                                            insta_size[0] = calculateFileSize(size)
                                        }
                                    } catch (e: IndexOutOfBoundsException) {

                                    }
                                    var downloaded: Long = c.getLong(downloadedIndex)
                                    var progress: Double = 0.0
                                    // With 524,288 of 2,097,152 bytes the result is 25.0. While
                                    // the size is still -1, progress stays 0.0 rather than going
                                    // negative.
                                    if (size != -1L) progress =
                                        downloaded * 100.0 / size
                                    if (insta_Progress.size > 0) {
                                        insta_Progress[0] = progress
                                    }
                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer1.cancel()
                                    // Completion is seen only when the downloaded bytes equal the
                                    // total exactly. Cancelling from inside the task lets this run
                                    // finish and prevents any later run.
                                    if (progress == 100.0) {
                                        //Download Completed
                                        timer1.cancel()
                                        // A toast must be shown on the main thread, so the shared
                                        // Runnable is posted through activity_insta.
                                        Instagaram_main_activity.activity_insta.runOnUiThread(DownloadCompleteToast1.instance)
                                    }
                                } else timer1.cancel()
                                // The cursor is closed after every poll that got one, including
                                // the no-row case.
                                c.close()
                            }
                        }
                    } else timer1.cancel()

                }

            }, 100, 100)
        } else if (insta_Id.size == 2) {
            // Same poll as the first slot, for the second id: index 1 in all three lists and
            // DownloadCompleteToast2 on completion.
            insta_Progress.add(0.0)
            insta_size.add("0MB")

            val timer1 = java.util.Timer().also { timers.add(it) }
            timer1.schedule(object : TimerTask() {
                override fun run() {
                    val q = DownloadManager.Query()
                    if (insta_Id.size > 1) {
                        if (insta_Id[1] != null) {
                            q.setFilterById(insta_Id[1])
                            val c = downloadManager!!.query(q)
                            if (c != null) {
                                if (c.moveToFirst()) {
                                    val sizeIndex =
                                        c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex =
                                        c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                                    var size: Long = c.getLong(sizeIndex)
                                    try {
                                        if (insta_size.size > 1) {
                                            insta_size[1] = calculateFileSize(size)
                                        }
                                    } catch (e: IndexOutOfBoundsException) {

                                    }
                                    var downloaded: Long = c.getLong(downloadedIndex)
                                    var progress: Double = 0.0
                                    if (size != -1L) progress =
                                        downloaded * 100.0 / size
                                    if (insta_Progress.size > 1) {
                                        insta_Progress[1] = progress
                                    }
                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer1.cancel()
                                    if (progress == 100.0) {
                                        //Download Completed
                                        timer1.cancel()
                                        // The second slot posts its own toast instance; the text
                                        // is the same as the first slot's.
                                        Instagaram_main_activity.activity_insta.runOnUiThread(DownloadCompleteToast2.instance)

                                    }
                                } else timer1.cancel()
                                c.close()
                            }
                        }
                    } else timer1.cancel()

                }

            }, 100, 100)
        } else if (insta_Id.size == 3) {

            // Same poll again for the third id: index 2 in all three lists and
            // DownloadCompleteToast3 on completion.
            insta_Progress.add(0.0)
            insta_size.add("0MB")

            val timer1 = java.util.Timer().also { timers.add(it) }
            timer1.schedule(object : TimerTask() {
                override fun run() {
                    val q = DownloadManager.Query()
                    if (insta_Id.size > 2) {
                        if (insta_Id[2] != null) {
                            q.setFilterById(insta_Id[2])
                            val c = downloadManager!!.query(q)
                            if (c != null) {
                                if (c.moveToFirst()) {
                                    val sizeIndex =
                                        c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                    val downloadedIndex =
                                        c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                                    var size: Long = c.getLong(sizeIndex)

                                    try {
                                        if (insta_size.size > 2) {
                                            insta_size[2] = calculateFileSize(size)
                                        }
                                    } catch (e: IndexOutOfBoundsException) {

                                    }
                                    var downloaded: Long = c.getLong(downloadedIndex)
                                    var progress: Double = 0.0
                                    if (size != -1L) progress =
                                        downloaded * 100.0 / size
                                    if (insta_Progress.size > 2) {
                                        insta_Progress[2] = progress
                                    }
                                    // A failed download is polled no further; nor is one removed, or dropped from the list.
                                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer1.cancel()
                                    if (progress == 100.0) {
                                        //Download Completed
                                        timer1.cancel()
                                        Instagaram_main_activity.activity_insta.runOnUiThread(DownloadCompleteToast3.instance)

                                    }
                                } else timer1.cancel()
                                // The cursor is closed on each run of the third poll as well.
                                c.close()
                            }
                        }
                    } else timer1.cancel()


                }

            }, 100, 100)
        }
        // With no ids listed, the service checks whether an instance of its own class is running
        // and, if one is, stops itself.
        if (insta_Id.isEmpty()) {
            var i = 0
            val mactivityManager =
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in mactivityManager.getRunningServices(Int.MAX_VALUE)) {
                if (InstaService::class.java.name == service.service.className) {
                    i = 1
                    break
                }
            }
            if (i == 1) {
                stopService(Intent(this, InstaService::class.java))
            }
            // START_STICKY asks the system to recreate the service after it is killed and call
            // onStartCommand again with a null intent, which reruns the slot choice on the lists'
            // current sizes.
            return START_STICKY
        }
        return START_STICKY


    }

    /**
     * When the app's task is swiped away, a restart is scheduled so the polling can resume.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val restartService = Intent(
            this, InstaService::class.java
        )
        // Request code 1 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once.
        val restartServicePI = PendingIntent.getService(
            applicationContext,
            1,
            restartService,
            PendingIntent.FLAG_ONE_SHOT
        )
        val alarmService =
            getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Kotlin's indexed assignment maps to AlarmManager.set(type, triggerAt, operation).
        // ELAPSED_REALTIME fires 500 ms from now but does not wake a sleeping device.
        alarmService[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500] =
            restartServicePI

        super.onTaskRemoved(rootIntent)

    }

    /**
     * Posts the plain API-24 notification with id 1. Channel "101" is not created here; below O
     * the channel id is ignored.
     */
    fun show_notf() {
        var builder = NotificationCompat.Builder(this, "101")
            .setSmallIcon(R.drawable.newlogodownloader)
            .setContentTitle("Video Downloader")
            .setContentText("Downloading Videos")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        var notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1, builder.build())
    }

    /**
     * These process-wide lists are read and written by both the callers and the poll threads, with
     * the same index pointing at the same download in each.
     */
    companion object {
        /**
         * Holds the text from calculateFileSize, or the "0MB" placeholder until the first poll.
         */
        var insta_size = ArrayList<String>()
        var insta_Id = ArrayList<Long>()
        /**
         * Holds a percent, which is 0.0 until DownloadManager knows the total size and 100.0 once
         * the download is complete.
         */
        var insta_Progress = ArrayList<Double>()
        var insta_name_d = ArrayList<String>()
    }

}
