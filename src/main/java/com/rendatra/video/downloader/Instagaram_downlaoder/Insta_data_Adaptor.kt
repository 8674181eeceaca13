/*
 * Lists saved video files in the shared row layout, showing each file's thumbnail, path, name,
 * size in megabytes and modification date. Tapping the play icon, or choosing Play from the
 * long-press menu, opens FacebookPlayer with the path in the "id_value" extra. The menu can also
 * share the file, or delete it after a confirmation dialog. Deleting removes the entry from
 * fileList, the same list object the caller passed in, then refreshes the rows and shows a success
 * snackbar. ctx is set in onCreateViewHolder and read by every listener.
 */
package com.rendatra.video.downloader.Instagaram_downlaoder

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
import com.rendatra.video.downloader.Instagaram_downlaoder.fragments.Instagaram_main_activity
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer

import de.mateware.snacky.Snacky

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

class Insta_data_Adaptor(private val fileList: ArrayList<File>) :
    RecyclerView.Adapter<Insta_data_Adaptor.ViewHolder>() {

    lateinit var ctx: Context

    lateinit var video_url: String

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val file = fileList[position]

        with(holder) {

            // Glide is given the file path directly, so the thumbnail comes from the video file on
            // disk.
            Glide.with(ctx).load(file.absolutePath).into(thumbnail)

            video_uri.text = file.absolutePath
            videoname.text = file.name

            // Integer division drops the kilobyte remainder before the megabyte step. For example,
            // 5,767,168 bytes gives 5632 KB, which is 5.5 MB and shows as "(5.50 MB)". 1,049,599
            // bytes gives 1025 KB, which shows as "(1.00 MB)".
            val sizeInKb = file.length() / 1024

            val fileSize = sizeInKb / 1024.toDouble()

            val df = DecimalFormat("####0.00")

            val sizeInMb = df.format(fileSize)

            videsize.text = "($sizeInMb MB)"
            date_created.text = SimpleDateFormat("dd/MM/yy").format(Date(file.lastModified()))

            // The path is read back from the TextView just set, so the play and long-press
            // handlers both use the displayed absolute path.
            val video_path = video_uri.text as String

            play.setOnClickListener{

                if (video_uri.text != null && video_path.isNotEmpty()){

                    val intent = Intent(ctx, FacebookPlayer::class.java)
                    intent.putExtra("id_value", video_path)
                    ctx.startActivity(intent)

                }
            }

            // The listener captures this row's position at bind time. It stays correct only until
            // the list changes, which is why a delete rebinds every row.
            longClick.setOnLongClickListener(
                LongClickListener(
                    this,
                    file,
                    video_path, position
                )
            )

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

    override fun getItemCount(): Int = fileList.size

    /**
     * Holds one row's holder, file, path and bound position, and builds that row's popup menu on
     * each long press.
     */
    inner class LongClickListener

    constructor(
        private val holder: Insta_data_Adaptor.ViewHolder,
        private val file: File,
        private val path: String,
        private val pos: Int
    ) : View.OnLongClickListener {

        override fun onLongClick(view: View): Boolean {

            val contextThemeWrapper = ContextThemeWrapper(ctx, R.style.PopupMenu)
            // The themed wrapper applies the PopupMenu style. The menu is anchored to the row's
            // longClick layout and aligned to its end edge.
            val popupMenu = PopupMenu(contextThemeWrapper, holder.longClick, Gravity.END)
            popupMenu.inflate(R.menu.download_adaptor_menu)
            popupMenu.setOnMenuItemClickListener(MenuItemClickListener())
            popupMenu.show()

            // Returning true consumes the long press, so no ordinary click fires after it.
            return true
        }

        inner class MenuItemClickListener : PopupMenu.OnMenuItemClickListener {

            override fun onMenuItemClick(item: MenuItem): Boolean {

                when (item.itemId) {

                    R.id.delete -> {

                        val builder = AlertDialog.Builder(ctx)
                        // Delete only opens a dialog here. The file is removed later, by
                        // DeleteConfirmListener, if the user confirms.
                        builder.setMessage(ctx.getResources().getString(R.string.confirm))
                                .setPositiveButton(ctx.getResources().getString(R.string.ye), DeleteConfirmListener())
                                .setNegativeButton(ctx.getResources().getString(R.string.n), DismissListener.instance)

                        builder.create().show()
                    }

                    R.id.play -> {

                        val videoPath = file.absolutePath

                        // The check uses file.absolutePath, but the intent carries path, the text
                        // shown in the row.
                        if (videoPath.isNotEmpty()){

                            val intent = Intent(ctx, FacebookPlayer::class.java)
                            intent.putExtra("id_value", path)
                            ctx.startActivity(intent)
                        }
                    }

                    R.id.share -> {
                        val videoUri = Uri.fromFile(File(path))
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                        try {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "video/*"
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
                        ctx.startActivity(Intent.createChooser(shareIntent, "Share"))

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
                return false
            }

            inner class DeleteConfirmListener : DialogInterface.OnClickListener {

                override fun onClick(di: DialogInterface, i: Int) {

                    val file = File(file.absolutePath)

                    // If delete returns false, nothing changes: the list, the rows and the
                    // snackbar are all left alone.
                    if (file.delete()) {

                        // removeAt(pos) uses the position captured at bind time, so it must match
                        // the file's current index in fileList.
                        fileList.removeAt(pos)
                        notifyItemRemoved(pos)

                        // Rebinding every row gives each remaining row a new LongClickListener
                        // with its shifted position. This keeps later deletes aligned with
                        // fileList.
                        notifyDataSetChanged()

                        Snacky.builder()
                            .setActivty(Instagaram_main_activity.activity_insta)
                            .setText("Deleted Successfully")
                            .success()
                            .show()

                    }
                }
            }
        }
    }

    /**
     * Just closes the dialog. No state in the adapter changes.
     */
    class DismissListener : DialogInterface.OnClickListener {

        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }

        companion object {
            /**
             * One shared instance serves every confirmation dialog's negative button, because the
             * listener holds no state.
             */
            val instance = DismissListener()
        }
    }

    /**
     * Looks up the same view ids as the downloading adapter's holder, plus the longClick layout
     * that hosts the popup menu.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val videoname: TextView = itemView.findViewById(R.id.video_name)
        val videsize: TextView = itemView.findViewById(R.id.video_size)
        val video_uri: TextView = itemView.findViewById(R.id.textView)
        val date_created: TextView = itemView.findViewById(R.id.date_created)
        val thumbnail: ImageView = itemView.findViewById(R.id.video_thumbnail)
        val play: ImageView = itemView.findViewById(R.id.play_btnn)
        var progress: ProgressBar = itemView.findViewById(R.id.progressBar)
        val d_progress: TextView = itemView.findViewById(R.id.d_progress)

        val longClick: LinearLayout = itemView.findViewById(R.id.longClick)
    }


}
