/*
 * Lists downloaded video files in a RecyclerView and lets the user play, share or delete each one.
 * For each File, onBindViewHolder loads a Glide thumbnail and shows the path, name, size in MB and
 * modification date, then wires a play button and a long-press popup menu. Both play paths open
 * FacebookPlayer with the file path in the "id_value" extra. The context used by Glide, dialogs
 * and intents is captured in onCreateViewHolder, so that method must run before any bind.
 */
package com.rendatra.video.downloader.TwitterDownloader

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer

import de.mateware.snacky.Snacky

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

public class twitter_Data_Adapter(private val fileList: ArrayList<File>) : RecyclerView.Adapter<twitter_Data_Adapter.ViewHolder>() {


    lateinit var ctx: Context

    lateinit var video_url: String

    override fun getItemCount(): Int {
        return fileList.size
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
        val longClick: LinearLayout = itemView.findViewById(R.id.longClick)

        fun bindItems() {

            // Every holder is marked non-recyclable, so RecyclerView discards it instead of
            // reusing it, and listeners and Glide loads set for one file are not carried onto
            // another row.
            setIsRecyclable(false);

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems()
        val file = fileList[position]
        Glide.with(ctx).load(file.absolutePath).into(holder.thumbnail)
        holder.video_uri.text = file.absolutePath
        holder.videoname.text = file.name
        // Integer division runs first and drops bytes below a whole KB. For example, 5,767,168
        // bytes gives 5632 KB, then 5.5 MB, shown as "(5.50 MB)".
        val sizeInMb = (file.length() / 1024).toDouble() / 1024
        val sizeFormat = DecimalFormat("####0.00")
        holder.videsize.setText("(" + sizeFormat.format(sizeInMb) + " MB)");
        // Shows the file's last-modified time as a two-digit day, month and year.
        holder.date_created.text = SimpleDateFormat("dd/MM/yy").format(Date(file.lastModified()))


        // The path is read back from the TextView just set, so it equals file.absolutePath, and
        // the click handlers below capture it.
        val videoPath: String = holder.video_uri.text as String
        holder.play.setOnClickListener(View.OnClickListener {
            // An empty path starts nothing; otherwise the player opens with this row's file.
            if (holder.video_uri.text == null || videoPath.length <= 0) {
            } else {

                val intent = Intent(ctx, FacebookPlayer::class.java)
                intent.putExtra("id_value", videoPath)
                ctx.startActivity(intent)
            }
        })
        // Each long press builds a fresh popup anchored at the end edge of the row. Returning true
        // marks the long press as handled.
        holder.longClick.setOnLongClickListener { 

            val wrapper = ContextThemeWrapper(ctx, R.style.PopupMenu)
                val popup = PopupMenu(wrapper, holder.longClick, Gravity.END)
            popup.inflate(R.menu.download_adaptor_menu)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // Deletion asks for confirmation first. The list entry is removed and the rows
                    // refreshed only when File.delete() reports success, and the removal uses the
                    // position captured when this row was bound.
                    R.id.delete -> {
                        AlertDialog.Builder(ctx)
                            .setMessage(ctx.resources.getString(R.string.confirm))
                            .setPositiveButton(ctx.resources.getString(R.string.ye), fun(_: DialogInterface, _: Int) {

                                if (File(file.absolutePath).delete()) {
                                    fileList.removeAt(position)
                                    // notify the item removed by position
                                    // to perform recycler view delete animations
                                    notifyItemRemoved(position)
                                    notifyDataSetChanged()
                                    Snacky.builder()
                                        .setActivty(Twitter_main.activity_twitter)
                                        .setText("Deleted Successfully")
                                        .success()
                                        .show()
                                }

                            })
                            .setNegativeButton(ctx.resources.getString(R.string.n), fun(dialog: DialogInterface, _: Int) {
                                dialog.dismiss()
                            })
                            .create()
                            .show()

                        false
                    }

                    R.id.play -> {

                        // Play checks only that the list is not empty, then opens the same player
                        // with this row's path.
                        if (fileList.isNotEmpty()) {
                            val intent = Intent(ctx, FacebookPlayer::class.java)
                            intent.putExtra("id_value", videoPath)
                            ctx.startActivity(intent)

                        }; false
                    }
                    R.id.share -> {
                        val videoURI = Uri.fromFile(File(videoPath))
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                        try {
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "video/*"
                            share.putExtra(Intent.EXTRA_STREAM, videoURI)
                            ctx.startActivity(Intent.createChooser(share, "Share"))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        false
                    }
                    else -> false
                }
            }
            popup.show()
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_for_videos, parent, false)
        ctx = parent.context
        return ViewHolder(view)
    }

    /**
     * Ids equal positions, so after a removal each later row's id shifts down by one.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder built for one position is never offered to
     * another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


}
