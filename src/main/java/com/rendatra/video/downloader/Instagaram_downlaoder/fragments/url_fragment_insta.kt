/*
 * Shows a screen where the user enters or pastes an Instagram link and starts its download.
 * onCreateView inflates the layout and sets the view fields. It fills the text field from a link
 * held in HomeActivity, or from the clipboard if there is none. Both buttons share one listener
 * class, told apart by an index. The view fields must be set before either listener runs.
 */
package com.rendatra.video.downloader.Instagaram_downlaoder.fragments

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.rendatra.video.downloader.Helper.InstagramVideoDownloader2
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd

/**
 * A simple [Fragment] subclass.
 */
class url_fragment_insta : Fragment() {

    lateinit var vieww : View
    lateinit var url_insta :EditText
    lateinit var download_btn:Button
    lateinit var paste_btn:Button
    lateinit var constraintLayout: ConstraintLayout
    var mNativeAd: NativeAd? = null

    // 0 = download button, 1 = paste button
    internal class ButtonClickListener(private val mWhichButton: Int,var fragment:url_fragment_insta) :
        View.OnClickListener {

        /**
         * Branches on mWhichButton, where 0 starts the download and 1 pastes. Any other value does
         * nothing.
         */
        override fun onClick(v: View?) {
            if (mWhichButton == 0){

                val link: String = fragment.url_insta.text.toString()
                // The keyboard is hidden before validation, so it closes whether or not the link
                // is accepted.
                val imm = Instagaram_main_activity.activity_insta.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(fragment.vieww.windowToken, 0)
                if (link.isNotEmpty()&& link.startsWith("https://www.instagram")) {
                    val videoDownloader = InstagramVideoDownloader2(Instagaram_main_activity.activity_insta, link)
                    videoDownloader.DownloadVideo()
                }
                else{
                    Toast.makeText(fragment.context, fragment.getString(R.string.insta_url_download), Toast.LENGTH_SHORT).show()
                }
            }
            if (mWhichButton == 1){
                val clipboard = Instagaram_main_activity.activity_insta.getSystemService(Context.CLIPBOARD_SERVICE)
                if(clipboard is ClipboardManager){
                    // Only the first clip item is read.
                    val item = clipboard.primaryClip?.getItemAt(0)
                    val url = item?.text
                    // A clip with no text, such as a URI, leaves the field unchanged.
                    if (url!=null){
                        fragment.url_insta.setText(url)
                    }
                }

            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        vieww = LayoutInflater.from(Instagaram_main_activity.activity_insta).inflate(R.layout.fragment_insta_url, container, false)
        // Allows every operation that StrictMode would otherwise flag on this thread.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // The ad container goes into the companion field, so each instance overwrites the one
        // reference.
        frameLayout = vieww.findViewById(R.id.fl_adplaceholder_insta_container_url)
        constraintLayout = vieww.findViewById(R.id.constraintLayout)
        url_insta = vieww.findViewById(R.id.editText2)
        download_btn = vieww.findViewById(R.id.button3)
        paste_btn = vieww.findViewById(R.id.paste_url_btn)

            // A link handed over through HomeActivity takes priority over the clipboard. It is
            // cleared afterwards so it fills the field only once.
            if (HomeActivity.link.isNotEmpty() && HomeActivity.link.startsWith("https://www.instagram")){
                url_insta.setText(HomeActivity.link,TextView.BufferType.EDITABLE)
                HomeActivity.link = ""
            }
            else{
                getText()
            }
        // Tapping the background hides the keyboard. Returning true consumes the touch.
        constraintLayout.setOnTouchListener{ v, event ->
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(v.windowToken, 0)
            true
        }
        download_btn.setOnClickListener(ButtonClickListener(0, this))
        paste_btn.setOnClickListener(ButtonClickListener(1, this))
        return vieww
    }

    /**
     * The native ad is released here and in onDetach, whichever callback runs.
     */
    override fun onDestroy() {
        Log.e("Fragmenlife","destroy")
        super.onDestroy()
        mNativeAd?.destroy()
    }

    override fun onDetach() {
        Log.e("Fragmenlife","detach")
        super.onDetach()
        mNativeAd?.destroy()
    }

    companion object{
        /**
         * This is held in the companion object, so it outlives any single fragment instance.
         */
        var frameLayout: FrameLayout? = null
    }

    /**
     * Posting defers the clipboard read until the field's view is attached. Only text with the
     * Instagram prefix is copied, so other clipboard content leaves the field as it was.
     */
    fun getText() {
        url_insta.post {
            val clipboard = Instagaram_main_activity.activity_insta.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = clipboard.primaryClip
            if (clipData != null){
                val item = clipData.getItemAt(0)
                val url = item.text
                if (url?.isNotEmpty()== true){
                    if (url.startsWith("https://www.instagram")){
                        url_insta.setText(url,TextView.BufferType.EDITABLE)
                    }
                }
            }
        }
    }
}
