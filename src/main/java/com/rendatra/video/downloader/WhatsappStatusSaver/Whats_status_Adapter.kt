package com.rendatra.video.downloader.WhatsappStatusSaver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.FacebookPlayer
import java.io.File

/**
 * One row per WhatsApp status, in the whats_saved_adapter row: ".mp4" files get the video card,
 * every other file the image card. Each status can be opened, saved and shared.
 */
class Whats_status_Adapter(val files: ArrayList<File>, val activity: Activity) :
    RecyclerView.Adapter<Whats_status_Adapter.StatusHolder>() {

    class StatusHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageMedia: ImageView = itemView.findViewById(R.id.imageViewMedia)
        val imageCard: CardView = itemView.findViewById(R.id.cardViewImage)
        val videoCard: CardView = itemView.findViewById(R.id.videoCardView)
        val imageDownloadButton: ImageView = itemView.findViewById(R.id.buttonDownloadimage)
        val imageShareButton: ImageView = itemView.findViewById(R.id.buttonshareimage)
        val videoDownloadButton: ImageView = itemView.findViewById(R.id.videoDownloadButton)
        val videoShareButton: ImageView = itemView.findViewById(R.id.videoshareButton)
        val playButton: ImageView = itemView.findViewById(R.id.play)
        val thumbnail: ImageView = itemView.findViewById(R.id.whats_thumb)
    }

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusHolder {
        return StatusHolder(LayoutInflater.from(parent.context).inflate(R.layout.whats_saved_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: StatusHolder, position: Int) {
        val file = files[position]
        // Rows are recycled across types, so one card is shown and the other hidden every time.
        if (file.name.endsWith(".mp4")) {
            holder.imageCard.visibility = View.GONE
            holder.videoCard.visibility = View.VISIBLE
            Glide.with(activity).asBitmap().load(file).into(holder.thumbnail)
            holder.playButton.setOnClickListener {
                val intent = Intent(activity, FacebookPlayer::class.java)
                intent.putExtra("id_value", file.absolutePath)
                activity.startActivity(intent)
            }
            holder.videoDownloadButton.setOnClickListener { save(file) }
            holder.videoShareButton.setOnClickListener { share(file, "video/*") }
        } else {
            holder.imageCard.visibility = View.VISIBLE
            holder.videoCard.visibility = View.GONE
            Glide.with(activity).asBitmap().load(file).into(holder.imageMedia)
            holder.imageMedia.setOnClickListener {
                val intent = Intent(activity, ImageViewer::class.java)
                intent.putExtra("file", file)
                intent.putExtra("ctx", "status")
                activity.startActivity(intent)
            }
            holder.imageDownloadButton.setOnClickListener { save(file) }
            holder.imageShareButton.setOnClickListener { share(file, "image/*") }
        }
    }

    /**
     * Copies the status under its own name into "Whatsapp Downloadedstatus", replacing an earlier
     * copy.
     */
    fun save(file: File) {
        val folder = File(Environment.getExternalStorageDirectory(), "Whatsapp Downloadedstatus")
        file.copyTo(File(folder, file.name), overwrite = true)
        Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show()
    }

    fun share(file: File, type: String) {
        // As in Whats_saved_Adapter: an empty VM policy lets the file:// Uri leave the app.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val share = Intent(Intent.ACTION_SEND)
        share.type = type
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        activity.startActivity(Intent.createChooser(share, "Share"))
    }
}
