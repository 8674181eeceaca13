/*
 * Lists the status files found in a hidden folder in external storage. onCreateView binds the
 * views and hands Whats_status_Adapter the empty files list. An IO coroutine then fills files, and
 * f_name in step with it, before it runs WhatsappStatusLoader with a handler holding this
 * fragment. showStatuses is the suspend entry point that moves to the main thread and runs
 * UpdateStatusListCoroutine for this fragment. Both lists are filled before the loader starts, so
 * anything the loader triggers sees them complete.
 */
package com.rendatra.video.downloader.WhatsappStatusSaver.fragments

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.whatsapp.preload.WhatsappStatusLoadHandler
import app.whatsapp.preload.WhatsappStatusLoader
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.WhatsappStatusSaver.Whats_status_Adapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class Image_Status_fragment : Fragment() {
    lateinit var vieww: View
    // Names of the statuses found, in the same order as files.
    var f_name = ArrayList<String>()
    var files = ArrayList<File>()
    lateinit var noStatusTextView: TextView
    lateinit var progress_bar: ProgressBar
    /**
     * Nullable, yet asserted non-null with !! straight after findViewById below.
     */
    var recyclerView: RecyclerView? = null
    lateinit var layoutAnimationController: LayoutAnimationController
    lateinit var recyclerAdapter: Whats_status_Adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        vieww = inflater.inflate(R.layout.fragment_whatsapp_list, container, false)
        noStatusTextView = vieww.findViewById(R.id.no_status_text)
        progress_bar = vieww.findViewById(R.id.whatsapp_progress)
        recyclerView = vieww.findViewById(R.id.whatsapp_recycler)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        layoutAnimationController = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_from_bottom)
        // Given files by reference before any file is added.
        recyclerAdapter = Whats_status_Adapter(files, requireActivity())

        // Only the path is built on the main thread; the folder is read on IO.
        val statusFolder = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")
        // The folder is read off the main thread; the adapter is attached only afterwards, on Main.
        CoroutineScope(Dispatchers.IO).launch {
            // Hidden names such as .nomedia are not statuses.
            val found = statusFolder.listFiles()?.filter { !it.name.startsWith(".") }
                ?.sortedWith(ImageStatusFragmentListFilesComparator<File>()) ?: emptyList()
            // found is an empty list when listFiles() returned null, so a missing folder gives
            // zero statuses. Example: a folder holding .nomedia, a.jpg and b.mp4 adds two files
            // and two names.
            files.addAll(found)
            // mapTo appends to whatever f_name already holds rather than replacing it.
            found.mapTo(f_name) { it.name }
            // Runs only after both lists are filled on this coroutine.
            WhatsappStatusLoader(WhatsappStatusLoadHandler(this@Image_Status_fragment)).load()
        }
        return vieww
    }

    /**
     * Suspends the caller until the UpdateStatusListCoroutine call for this fragment has finished
     * on the main thread, where views may be touched.
     */
    suspend fun showStatuses() {
        withContext(Dispatchers.Main) {
            UpdateStatusListCoroutine(this@Image_Status_fragment)()
        }
    }
}
