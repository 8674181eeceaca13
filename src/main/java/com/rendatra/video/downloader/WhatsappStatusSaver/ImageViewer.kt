/*
 * Shows one image file passed in the Intent and lets the user copy it to a public folder, share
 * it, or delete it. The "ctx" extra picks the visible button row: "status" shows save and
 * save-share, "download" shows delete and delete-share. Saving runs downloadMediaitem, which calls
 * copyFile and then asks the media scanner to index the copy. Deleting asks for confirmation first
 * and opens WhatsApp_Main_activity once the file is gone. Both share buttons use
 * ShareClickListener with the same image URI.
 */
package com.rendatra.video.downloader.WhatsappStatusSaver

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.rendatra.video.downloader.R
import com.jsibbold.zoomage.ZoomageView

import de.mateware.snacky.Snacky

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

class ImageViewer : AppCompatActivity() {

    lateinit var saveBtn :Button
    lateinit var saveShareBtn :Button
    lateinit var deleteBtn :Button
    lateinit var deleteShareBtn :Button
    lateinit var imageView: ZoomageView
    lateinit var file : File
    lateinit var mode: String
    lateinit var str: String
    lateinit var saveLayout: LinearLayout
    lateinit var deleteLayout: LinearLayout


    /**
     * Copies sourceFile, keeping its name, into the "Whatsapp Downloadedstatus" folder at the root
     * of external storage and creates that folder first if needed. A file already there with the
     * same name is overwritten.
     */
    fun downloadMediaitem(sourceFile: File){

        var path_download: String = Environment.getExternalStorageDirectory().toString() + File.separator + "Whatsapp Downloadedstatus"
        var dir: File = File(path_download)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        var uri: Uri = Uri.fromFile(File(sourceFile.absolutePath))
        val extension: String = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        val fileName = sourceFile.name
        var file_download: File = File("$dir/$fileName")
        try {
            copyFile(sourceFile, File("$dir/$fileName"))
            // The scan broadcast is sent only after copyFile returns without throwing, so gallery
            // apps pick up the new copy.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            File(dir.absolutePath).mkdirs()
            intent.data = Uri.fromFile(file_download)
            applicationContext.sendBroadcast(intent)
        } catch (e: IOException) {
            // Nothing was saved, so the saved message below is not shown.
            e.printStackTrace()
            return
        }

        Snacky.builder()
            .setActivty(this)
            .setText(applicationContext.resources.getString(R.string.saved_in_gallery))
            .success()
            .show()
    }

    /**
     * Creates missing parent folders and the target file, then moves every byte in one channel
     * transfer starting at offset 0. Both channels are closed in finally even if the transfer
     * throws, and IOExceptions pass to the caller.
     */
    @Throws(IOException::class)
    fun copyFile(sourceFile: File, destFile: File) {
        if (!destFile.getParentFile().exists()) destFile.getParentFile().mkdirs()
        if (!destFile.exists()) {
            destFile.createNewFile()
        }
        val source: FileChannel = FileInputStream(sourceFile).getChannel()
        val destination: FileChannel = FileOutputStream(destFile).getChannel()
        try {
            destination.transferFrom(source, 0, source.size())
        } finally {
            source.close()
            destination.close()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)

        saveBtn = findViewById(R.id.saveBtn)
        saveShareBtn = findViewById(R.id.saveShareBtn)
        deleteBtn = findViewById(R.id.deleteBtn)
        deleteShareBtn = findViewById(R.id.deleteShare)
        imageView = findViewById(R.id.image_viewer)
        saveLayout = findViewById(R.id.saveLayout)
        deleteLayout = findViewById(R.id.deleteLayout)
        // Both extras are required: missing extras or a missing "ctx" string throw at the !!, and
        // "file" must hold a File or the cast fails.
        var bundle:Bundle= intent.extras!!
        file=bundle.get("file") as File
        mode= intent.getStringExtra("ctx")!!
        // Any other ctx value leaves both rows as the layout declares them.
        if (mode.equals("status")) {
            deleteLayout.visibility = View.GONE
            saveLayout.visibility = View.VISIBLE
        } else if (mode.equals(("download"))) {
            saveLayout.visibility = View.GONE
            deleteLayout.visibility = View.VISIBLE
        }
        var uri: Uri= Uri.fromFile(File(file.absolutePath))
        imageView.setImageURI(uri)

        saveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                downloadMediaitem(file)

            }
        })

        saveShareBtn.setOnClickListener(ShareClickListener(0, this, uri))

        deleteBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                AlertDialog.Builder(this@ImageViewer).setMessage(applicationContext.resources.getString(R.string.confrim_video))
                    .setPositiveButton(applicationContext.resources.getString(R.string.ye)) { dialog, which ->
                        var file2 = File(Golbal_Variable.wapath, file.name)
                        if (file2.delete()) {
                            var intent: Intent =Intent(applicationContext, WhatsApp_Main_activity::class.java)
                            startActivity(intent)
                        }
                    }.setNegativeButton("No", DismissClickListener.instance).create().show()

            }
        })

        deleteShareBtn.setOnClickListener(ShareClickListener(1, this, uri))

    }

    /**
     * Only closes the dialog, so one shared instance serves every No button.
     */
    internal class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }

        companion object {
            val instance = DismissClickListener()
        }
    }

    internal class ShareClickListener(val mode: Int, val activity: ImageViewer, val uri: Uri) : View.OnClickListener {

        override fun onClick(v: View?) {
            if (mode == 0 || mode == 1) {
                // Installs a VM policy built with no options, for the whole process, before the
                // file URI goes into the share Intent. It replaces whatever policy was set before.
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    activity.startActivity(Intent.createChooser(shareIntent, "Share"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                throw NullPointerException()
            }
        }
    }
}
