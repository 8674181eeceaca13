/*
 * Shows the saved-status files in a list, with a native ad above it. onCreateView binds the views
 * and points Golbal_Variable.wapath at a folder in external storage. It then builds
 * Whats_saved_Adapter over the still-empty inFiles and starts an IO coroutine. That coroutine
 * fills inFiles in DownloadFragmentListFilesComparator order and then runs WhatsappDownloadsLoader
 * with a handler holding this fragment. The adapter and the coroutine share inFiles by reference.
 * wapath has to be assigned before the coroutine starts, because the coroutine reads it.
 */
package com.rendatra.video.downloader.WhatsappStatusSaver.fragments

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.whatsapp.preload.WhatsappDownloadsLoadHandler
import app.whatsapp.preload.WhatsappDownloadsLoader
import com.rendatra.video.downloader.Helper.fillNativeAdView
import com.rendatra.video.downloader.Helper.loadNativeAd
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.WhatsappStatusSaver.Golbal_Variable
import com.rendatra.video.downloader.WhatsappStatusSaver.Whats_saved_Adapter
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class Download_fragment : Fragment() {
    /**
     * All lateinit fields are assigned only in onCreateView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vieww: View
    /**
     * The same list object is given to recyclerAdapter and later appended to by the IO coroutine,
     * so it is empty when the adapter is built.
     */
    var inFiles = ArrayList<File>()
    lateinit var noStatusTextView: TextView
    lateinit var progres: ProgressBar
    lateinit var recyclerView: RecyclerView
    lateinit var layoutAnimationController: LayoutAnimationController
    lateinit var recyclerAdapter: Whats_saved_Adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        vieww = inflater.inflate(R.layout.fragment_whatsapp_list, container, false)
        noStatusTextView = vieww.findViewById(R.id.no_status_text)
        progres = vieww.findViewById(R.id.whatsapp_progress)
        recyclerView = vieww.findViewById(R.id.whatsapp_recycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        layoutAnimationController = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_from_bottom)
        // The saved-status folder; Whats_saved_Adapter and ImageViewer delete against it.
        Golbal_Variable.wapath = File(Environment.getExternalStorageDirectory(), "Whatsapp Downloadedstatus")
        // Built before the folder is read, so the adapter starts over zero items.
        recyclerAdapter = Whats_saved_Adapter(inFiles, requireActivity(), requireContext())

        // The folder is read off the main thread; the loader attaches the adapter on Main.
        CoroutineScope(Dispatchers.IO).launch {
            // listFiles() returns null when the folder is missing or unreadable; the safe calls
            // then leave inFiles empty instead of throwing.
            Golbal_Variable.wapath.listFiles()?.sortedWith(DownloadFragmentListFilesComparator<File>())
                ?.let { inFiles.addAll(it) }
            // Runs after addAll on the same coroutine, so the loader starts only once inFiles
            // holds every file found.
            WhatsappDownloadsLoader(WhatsappDownloadsLoadHandler(this@Download_fragment)).load()
        }

        loadNativeAd(requireContext(), { nativeAd ->
            val adView = layoutInflater.inflate(R.layout.native_layout_200dp, null) as NativeAdView
            fillNativeAdView(nativeAd, adView)
            val placeholder = vieww.findViewById<FrameLayout>(R.id.fl_adplaceholder_whatsapp)
            // Each ad callback inflates a new NativeAdView; clearing first keeps the placeholder
            // down to the latest ad only.
            placeholder.removeAllViews()
            placeholder.addView(adView)
        }, DownloadFragmentAdLoaderListener())
        return vieww
    }
}
