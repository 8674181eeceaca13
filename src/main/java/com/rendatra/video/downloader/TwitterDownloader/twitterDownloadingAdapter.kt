/*
 * Shows in-progress downloads in a RecyclerView from four parallel lists read by row position:
 * ids, names, progress percentages and size labels. onCreateViewHolder inflates the shared video
 * row layout and stores its context, and onBindViewHolder sets the name, a fixed thumbnail and a
 * hidden play button, then posts the size and progress update to the UI thread of
 * Twitter_main.activity_twitter.
 */
package com.rendatra.video.downloader.TwitterDownloader

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rendatra.video.downloader.R

/**
 * All four lists are read with the same index, so the row count comes from fid alone, and the
 * other lists must be at least as long for a row's size and progress to show.
 */
class twitterDownloadingAdapter(      private val fid: ArrayList<Long>,
                                      private val fName: ArrayList<String>,
                                      private val fProgress: ArrayList<Double>,
                                      private val fSize: ArrayList<String>): RecyclerView.Adapter<twitterDownloadingAdapter.ViewHolder>() {


    lateinit var ctx: Context
    lateinit var video_url: String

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

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.videoname.text = fName[position]
        holder.thumbnail.setImageResource(R.drawable.ic_video_thumbnail)
        holder.play.visibility = View.GONE
        // If fSize or fProgress is shorter than fid, the IndexOutOfBoundsException is caught and
        // that row gets no size or percentage update.
        Twitter_main.activity_twitter.runOnUiThread {
            holder.progress.visibility = View.VISIBLE
            holder.d_progress.visibility = View.VISIBLE
            try {

                holder.videsize.setText(fSize[position])
                // Progress is truncated, not rounded: 42.9 sets the bar to 42 and the label to
                // "42%".
                holder.progress.progress = fProgress[position].toInt()
                holder.d_progress.setText("${fProgress[position].toInt()}%")

            } catch (ex: java.lang.IndexOutOfBoundsException) {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_for_videos, parent, false)
        ctx = parent.context
        return ViewHolder(view)
    }
}
