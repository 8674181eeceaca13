/*
 * Binds a list of video files to rows that show a thumbnail, name, size in MB, modification date
 * and path, and wires each row to playback, sharing and deletion. onCreateViewHolder stores the
 * parent's context in ctx, and onBindViewHolder then uses it for Glide, intents and dialogs, so
 * binding depends on a holder having been created first. A tap on the play icon, or Play in the
 * long-press menu, opens FacebookPlayer with the path. Share sends the file through a chooser.
 * Delete asks for confirmation, removes the file from disk and from fileList, then refreshes the
 * list.
 */
package com.rendatra.video.downloader.AllDownloads

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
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

/**
 * fileList is the same ArrayList object the caller passed in, so a delete below removes the entry
 * from the caller's list as well.
 */
class allDownloadAdapter(
    private val fileList: ArrayList<File>,
) : RecyclerView.Adapter<allDownloadAdapter.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder; reading it before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    lateinit var video_url: String

    /**
     * Looks up each row view once from layout_for_videos, so a bind only assigns text, images and
     * listeners.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val videoname: TextView = itemView.findViewById(R.id.video_name)
        val videsize: TextView = itemView.findViewById(R.id.video_size)
        /**
         * Holds the full file path, which onBindViewHolder reads back as path for the play and
         * share actions.
         */
        val video_uri: TextView = itemView.findViewById(R.id.textView)
        val date_created: TextView = itemView.findViewById(R.id.date_created)
        val thumbnail: ImageView = itemView.findViewById(R.id.video_thumbnail)
        val play: ImageView = itemView.findViewById(R.id.play_btnn)
        var progress: ProgressBar = itemView.findViewById(R.id.progressBar)
        val d_progress: TextView = itemView.findViewById(R.id.d_progress)
        val longClick: LinearLayout = itemView.findViewById(R.id.longClick)
    }

    override fun getItemCount(): Int = fileList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val file = fileList[position]

        // to set video thumbnail
        Glide.with(ctx).load(file.absolutePath).into(holder.thumbnail)

        holder.video_uri.text = file.absolutePath

        //getting file name
        holder.videoname.text = file.name

        // to show video size
        val fileSize: Double = ((file.length() / 1024).toDouble() / 1024)
        val decimalFormat = DecimalFormat("####0.00")
        holder.videsize.text = "(${decimalFormat.format(fileSize).toString()} MB)"
        // lastModified is milliseconds since the epoch, formatted as day/month/two-digit year in
        // the default locale and time zone.
        holder.date_created.text = SimpleDateFormat("dd/MM/yy").format(Date(file.lastModified()))

        // Read once per bind so the click handlers below keep this row's path.
        val path = holder.video_uri.text as String

        ///////////////////////////////////////////////// to play video on play button tapping
        holder.play.setOnClickListener {

            // Launches only when a path is present; FacebookPlayer receives it under the key
            // id_value.
            if (holder.video_uri.text != null && path.isNotEmpty()) {

                var intent = Intent(ctx, FacebookPlayer::class.java)
                intent.putExtra("id_value", path)
                ctx.startActivity(intent)
            }
        }

        // Returning true consumes the long press, so only the popup menu, anchored to the row's
        // end, reacts to it.
        holder.longClick.setOnLongClickListener(
            object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // Wrapping ctx with R.style.PopupMenu makes the popup take its look from that
                    // style.
                    val wrapper: Context = ContextThemeWrapper(ctx, R.style.PopupMenu) // add style
                    val popupMenu: PopupMenu = PopupMenu(wrapper, holder.longClick, Gravity.END)
                    popupMenu.inflate(R.menu.download_adaptor_menu)
                    popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {

                            when (item.itemId) {

                                R.id.play -> {
                                    if (!(file.absolutePath.isNullOrEmpty())) {
                                        var intent = Intent(ctx, FacebookPlayer::class.java)
                                        intent.putExtra("id_value", path)
                                        ctx.startActivity(intent)
                                    }
                                }

                                R.id.share -> {
                                    val shareIntent: Intent
                                    val uri = Uri.fromFile(File(path))
                                    val builder = StrictMode.VmPolicy.Builder()
                                    StrictMode.setVmPolicy(builder.build())
                                    shareIntent = Intent(Intent.ACTION_SEND)
                                    shareIntent.type = "video/*"
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                    // If starting the chooser throws, the exception is only
                                    // printed and nothing is shared.
                                    try {
                                        ctx.startActivity(Intent.createChooser(shareIntent,"Share"))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                R.id.delete -> {

                                    AlertDialog.Builder(ctx)
                                        .setMessage(ctx.resources.getString(R.string.confirm))
                                        .setPositiveButton(ctx.resources.getString(R.string.ye),
                                            object: DialogInterface.OnClickListener {
                                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                                    val file = File(file.absolutePath)
                                                    if (file.delete()) {
                                                        // The list entry and row are removed only when
                                                        // delete() returns true; on failure the row stays
                                                        // and no message appears. The index is position as
                                                        // captured when this row was bound.
                                                        fileList.removeAt(position)
                                                        notifyItemRemoved(position)
                                                        // notifyItemRemoved animates the row out, and
                                                        // notifyDataSetChanged then rebinds the rows, so
                                                        // each one captures its current position again.
                                                        notifyDataSetChanged()
                                                        Snacky.builder()
                                                            .setActivty(allDownloads.activity_allDown)
                                                            .setText("Deleted Successfully")
                                                            .success()
                                                            .show()
                                                    }

                                                }
                                            })
                                        .setNegativeButton(ctx.resources.getString(R.string.n),
                                            DismissListener).create().show()
                                }
                            }
                            // Reports the item as unhandled to PopupMenu, though the chosen action
                            // has already run.
                            return false
                        }
                    })
                    popupMenu.show()

                    return true
                }
            }
        )
    }
    /**
     * One shared listener for the No button, which just closes the dialog.
     */
    object DismissListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_for_videos, parent, false)
        // Overwritten on every create; for one RecyclerView the parent, and so the context, is the
        // same each time.
        ctx = parent.context
        return ViewHolder(view)
    }
}
