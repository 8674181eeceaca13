/*
 * Shows one row per entry in four parallel lists of ids, names, progress values and size labels,
 * and the id list sets the row count. Each bound row shows its name, a fixed thumbnail and a
 * hidden play button. It then fills the size text, the progress bar and the percent text on the UI
 * thread of Facebook_main_Activity.activity_face. All four lists are read at the same position, so
 * a row is complete only when every list holds that index.
 */
package com.rendatra.video.downloader.Second_Facebook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rendatra.video.downloader.R

import java.util.ArrayList

/**
 * The constructor keeps these list references without copying them, so changes made by their owner
 * appear when rows are next bound.
 */
class DownloadingAdapter(
    private val fid: ArrayList<Long>,
    private val fName: ArrayList<String>,
    private val fProgress: ArrayList<Double>,
    private val fSize: ArrayList<String>
) :
    RecyclerView.Adapter<DownloadingAdapter.ViewHolder>() {

    lateinit var video_url : String

    lateinit var ctx: Context

    /**
     * The row count comes from fid alone, and fName is read outside the try below, so fName must
     * be at least as long as fid.
     */
    override fun getItemCount(): Int {
        return fid.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.videoname.text = fName[position]
        holder.thumbnail.setImageResource(R.drawable.ic_video_thumbnail)

        holder.play.visibility = View.GONE

        Facebook_main_Activity.activity_face.runOnUiThread {
            holder.progress.visibility = View.VISIBLE
            holder.d_progress.visibility = View.VISIBLE

            try {
                holder.videsize.text = fSize[position]

                // The double is truncated by toInt, so 42.9 shows as 42 on the bar and as "42%" in
                // the text.
                holder.progress.progress = fProgress[position].toInt()

                holder.d_progress.text = "${fProgress[position].toInt()}%"

            }catch (e : IndexOutOfBoundsException){
                e.printStackTrace()

            }

        }




    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_for_videos, parent, false)

        // ctx is replaced each time a view is created, and because it is lateinit, reading it
        // before the first row exists throws.
        ctx = parent.context
        return ViewHolder(itemView)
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
