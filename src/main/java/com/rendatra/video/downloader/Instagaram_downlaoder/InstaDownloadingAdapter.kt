/*
 * Shows downloads in progress as rows of the shared video layout, filled from four index-aligned
 * lists. onCreateViewHolder inflates each row and keeps the parent's context. onBindViewHolder
 * sets the name and a placeholder thumbnail, then sets the size and progress widgets inside a
 * block posted through the activity in Instagaram_main_activity.activity_insta.
 */
package com.rendatra.video.downloader.Instagaram_downlaoder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.R

/**
 * The four lists are parallel: index i in each describes the same download. The adapter only reads
 * them, so whoever fills them must keep them aligned.
 */
class InstaDownloadingAdapter(
        private val fid: ArrayList<Long>, private val fName: ArrayList<String>,
        private val fProgress: ArrayList<Double>, private val fSize: ArrayList<String>) :
RecyclerView.Adapter<InstaDownloadingAdapter.ViewHolder>() {

    lateinit var ctx: Context

    lateinit var video_url: String

    override fun onBindViewHolder(holder: ViewHolder, position:



                                  Int) {
        with(holder) {

            videoname.text = fName[position]
            thumbnail.setImageResource(R.drawable.ic_video_thumbnail)
            // The play button is hidden, so rows in this adapter offer no play action.
            play.visibility = View.GONE

            // runOnUiThread runs the block at once when it is called on the main thread, where
            // binding already happens, and queues it otherwise.
            Instagaram_main_activity.activity_insta.runOnUiThread(object : Runnable {
                override fun run() {

                    with(holder) {

                        progress.visibility = View.VISIBLE
                        d_progress.visibility = View.VISIBLE

                        // Only fid sets the row count, so if fSize or fProgress is shorter than
                        // fid, the row still gets its name but its size and progress keep their
                        // old values.
                        try {
                            videsize.text = fSize[position]
                            // toInt truncates, so a progress of 42.7 shows as 42 on the bar and as
                            // "42%" in the label.
                            progress.progress = fProgress[position].toInt()
                            d_progress.text = "${fProgress[position].toInt().toString()}%"
                        }catch (e: IndexOutOfBoundsException){
                            // the item may no longer be in the lists
                        }
                    }

                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.layout_for_videos,
                parent,
                false)

        ctx = parent.context

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fid.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val videoname: TextView = itemView.findViewById(R.id.video_name)
        val videsize: TextView = itemView.findViewById(R.id.video_size)
        val video_uri: TextView = itemView.findViewById(R.id.textView)
        val date_created: TextView = itemView.findViewById(R.id.date_created)
        val thumbnail: ImageView = itemView.findViewById(R.id.video_thumbnail)
        val play: ImageView = itemView.findViewById(R.id.play_btnn)
        val progress: ProgressBar = itemView.findViewById(R.id.progressBar)
        val d_progress: TextView = itemView.findViewById(R.id.d_progress)

    }
}
