/*
 * Lists video files in a RecyclerView, one card per entry of the list passed in, showing a
 * thumbnail loaded by Glide and the entry's path, name, size and date. Each bind attaches fresh
 * listeners that capture that row's path and position. Tapping play opens FacebookPlayer with the
 * path as "id_value". A long press opens a popup menu to play, share or delete; delete asks for
 * confirmation first. Every intent, dialog and snackbar goes through
 * Facebook_main_Activity.activity_face, so that reference must be set before rows are bound or
 * clicked.
 */
package com.rendatra.video.downloader.Second_Facebook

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
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.rendatra.video.downloader.R

import de.mateware.snacky.Snacky

import java.io.File

/**
 * The list is held by reference, and a confirmed delete removes the entry from this same list.
 */
class facebook_data_adapter(private var facebookModal: ArrayList<facebookModal>) : RecyclerView.Adapter<facebook_data_adapter.ViewHolder>() {

    /**
     * Reassigned from the parent's context each time a holder is created.
     */
    lateinit var ctx: Context
    /**
     * Overwritten on every bind, so it holds whichever row was bound last; the listeners use their
     * own captured path instead.
     */
    lateinit var data: facebookModal
    lateinit var video_url: String
    /**
     * Also overwritten per bind; it only ever refers to the last bound row's file.
     */
    lateinit var files: File

    override fun getItemCount(): Int {
        return facebookModal.size
    }

    /**
     * Listeners are rebuilt here on every bind, so a rebind after a removal gives each row its
     * current position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Done before filling the views, so this holder is never returned to the recycle pool.
        holder.bindItems()
        data = facebookModal[position]
        Glide.with(Facebook_main_Activity.activity_face).load(data.f_path).into(holder.thumbnail)
        holder.video_uri.text = data.f_path
        holder.videoname.text = data.f_name
        holder.videsize.text = data.f_size
        holder.date_created.text = data.f_dates
        // The path is read back from the view, which was just set from data.f_path.
        val videoUri: String = holder.video_uri.text as String
        files = File(videoUri)
        holder.play.setOnClickListener(PlayClickListener(holder,videoUri))
        // The position is captured now; it goes stale if the list shifts without a rebind.
        holder.longClick.setOnLongClickListener(LongClickListener(holder,videoUri,position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_for_videos, parent, false)
        ctx = parent.context
        return ViewHolder(view)
    }

    /**
     * Ids equal positions, so after a removal the remaining rows take on different ids.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position reports its own view type, so a holder created for one position is never
     * reused for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }



    /**
     * Looks up each view of layout_for_videos once, when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var video_name : String
        lateinit var files : File
        lateinit var video_urii : String

        val videoname: TextView = itemView.findViewById(R.id.video_name)
        val videsize: TextView = itemView.findViewById(R.id.video_size)
        val video_uri: TextView = itemView.findViewById(R.id.textView)
        val date_created: TextView = itemView.findViewById(R.id.date_created)
        val thumbnail: ImageView = itemView.findViewById(R.id.video_thumbnail)
        val play: ImageView = itemView.findViewById(R.id.play_btnn)

        var progress: ProgressBar = itemView.findViewById(R.id.progressBar)
        var mainContainer : CardView = itemView.findViewById(R.id.mainContainer)

        val d_progress: TextView = itemView.findViewById(R.id.d_progress)

        val longClick : LinearLayout = itemView.findViewById(R.id.longClick)



        fun bindItems() {
            setIsRecyclable(false)
        }
    }

    /**
     * A nested class rather than an inner one, so it cannot reach adapter state and gets the path
     * through its constructor.
     */
    internal class PlayClickListener(private val holder: ViewHolder,
                                     private val videoUri: String
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // For example, an empty path starts nothing and fails silently.
            if (holder.video_uri.text != null && videoUri.isNotEmpty()) {
                val intent = Intent(Facebook_main_Activity.activity_face, FacebookPlayer::class.java)
                    .putExtra("id_value", videoUri)
                Facebook_main_Activity.activity_face.startActivity(intent)
            }
        }
    }

    /**
     * Declared inner so the delete confirmation can change facebookModal and call the adapter's
     * notify methods.
     */
    internal inner class LongClickListener(private val holder: ViewHolder,
                                           private val videoUri: String,
                                           private val position: Int
    ) :
        View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            val wrapper = ContextThemeWrapper(Facebook_main_Activity.activity_face, R.style.PopupMenu)
            // The menu is anchored to the row's long-click area and aligned to its end edge.
            val popup = PopupMenu(wrapper, holder.longClick, Gravity.END)
            popup.inflate(R.menu.download_adaptor_menu)
            popup.setOnMenuItemClickListener(MenuItemClickListener())
            popup.show()
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true
        }

        private inner class MenuItemClickListener :
            PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.play -> {
                        if (videoUri.isNotEmpty()) {
                            val intent = Intent(Facebook_main_Activity.activity_face, FacebookPlayer::class.java)
                                .putExtra("id_value", videoUri)
                            Facebook_main_Activity.activity_face.startActivity(intent)
                        }
                    }

                    R.id.share -> {
                        val uri: Uri = Uri.fromFile(File(videoUri))
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                        try {
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "video/*"
                            share.putExtra(Intent.EXTRA_STREAM, uri)
                            Facebook_main_Activity.activity_face.startActivity(Intent.createChooser(share, "Share"))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    R.id.delete -> {
                        val activity = Facebook_main_Activity.activity_face
                        val alertDialog: AlertDialog = AlertDialog.Builder(activity)
                            .setMessage(activity.resources.getString(R.string.confirm))
                            .setPositiveButton(
                                activity.resources.getString(R.string.ye),
                                DeleteConfirmListener()
                            )
                            .setNegativeButton(activity.resources.getString(R.string.n), DismissListener)
                            .create()
                        alertDialog.show()
                    }
                }
                // Returns false for every item, including the ones handled above.
                return false
            }

            private inner class DeleteConfirmListener :
                DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    val file = File(videoUri)
                    // The list and the view change only if the file was actually removed from
                    // disk; if it was not, nothing changes and no message is shown.
                    if (file.delete()) {
                        // Uses the position captured at bind time, so it assumes no row above this
                        // one was removed since then.
                        facebookModal.removeAt(position)
                        notifyItemRemoved(position)
                        // The full refresh rebinds all visible rows, which rebuilds their
                        // listeners with updated positions.
                        notifyDataSetChanged()
                        Snacky.builder()
                            .setActivty(Facebook_main_Activity.activity_face)
                            .setText("Deleted Successfully")
                            .success()
                            .show()
                    }
                }
            }
        }
    }

    /**
     * A single stateless instance is shared by every delete dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }
}
