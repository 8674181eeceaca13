/*
 * Takes a video page link, scrapes its standard and high-quality download addresses, and offers
 * them for download or streaming. A link arrives from HomeActivity's shared link, the clipboard,
 * the paste button or the download button, and each path ends in getLink. getLink posts the link
 * to a remote form and hands the returned HTML to getFbLink, which extracts each quality's address
 * into the shared fields sd and hd. The bottom sheet shown afterwards reads those fields, so the
 * sheet is only correct once getLink's callback has filled them. download_old queues the chosen
 * address with DownloadManager and records it for the BackgroundDownload service.
 */
package com.rendatra.video.downloader.Second_Facebook.Fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.rendatra.video.downloader.HomeActivity.Companion.link
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.Checkinternet
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity.Companion.activity_face
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity.Companion.tabLayout
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity.Companion.tabText
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity.Companion.viewPager
import com.rendatra.video.downloader.VideoPlayerStream.videoStreamer
import com.rendatra.video.downloader.services.BackgroundDownload
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.htetznaing.lowcostvideo.Model.XModel
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

class Url_fragment:Fragment() {

    lateinit var paste_btn:Button
    lateinit var downloadFacebook:Button
    lateinit var constraintLayout:ConstraintLayout
    lateinit var vieww:View
    lateinit var facebook_video_id:String
    lateinit var mmWebview:WebView
    lateinit var url_txt:EditText
    lateinit var progress_circ: ProgressBar
    lateinit var url2:String
    lateinit var org:String
    lateinit var urls:String
    var mNativeAd: NativeAd? = null
    lateinit var progressDialog:ProgressDialog
    var mymodel:ArrayList<XModel> =ArrayList()
    lateinit var size:String
    /**
     * Holds the scraped address as text, or the literal text "null" when getFbLink found nothing,
     * because getLink stores the result through toString().
     */
    var hd:String?=null
    var sd:String?=null

    companion object{
        /**
         * Kept in the companion so it outlives any one fragment instance; each onCreateView
         * replaces it with that instance's ad placeholder container.
         */
        var frameLayout: FrameLayout? =null
    }

    /**
     * Returns true only when Checkinternet reports a connection; otherwise it also shows a short
     * toast before returning false.
     */
    fun checkInternet():Boolean{
        var isConnected=false
        if(Checkinternet(context).isInternetOn){
            isConnected = true
        }else{
            Toast.makeText(context,"No internet connection!",Toast.LENGTH_SHORT).show()
        }
        return isConnected
    }

    /**
     * Asks Dexter for both storage permissions; the result report is ignored, so nothing here
     * blocks a download when permission is refused.
     */
    fun check_permission(){

        Dexter.withContext(context) // below line is use to request the number of permissions which are required in our app.
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) // after adding permissions we are calling an with listener method.
            .withListener(
                object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        list: List<PermissionRequest>?,
                        permissionToken: PermissionToken?) {
                        // Continuing the token lets the system permission prompt appear instead of
                        // stalling at the rationale step.
                        permissionToken?.continuePermissionRequest();
                    }

                }
            ).check()

    }

    /**
     * Queues the address with DownloadManager into the public Download folder, always under the
     * same file name. Any exception, including a null context or a null link, ends in a failure
     * toast instead of a crash.
     */
    fun download_old(link: String?) {
        try {
            val path = Environment.getExternalStorageDirectory().toString()+ File.separator+"Download"+ File.separator
            if (!File(path).exists()) {
                // mkdir creates only the last folder of the path, which is enough here because
                // external storage already exists.
                File(path).mkdir()
            }
            val file_path = "file://$path/Facebook_.mp4"
            val uri= Uri.parse(link)
            val request= DownloadManager.Request(uri)
            request.setDestinationUri(Uri.parse(file_path))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val downloadManager:DownloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The id returned by enqueue is kept in Browser_fragment and also appended to f_Id,
            // while f_name_d gets the name at the same index, so the two lists stay paired.
            Browser_fragment.faceBookDownloadID = downloadManager.enqueue(request)
            val intent=Intent(activity_face, BackgroundDownload::class.java)
            activity_face.startService(intent)
            BackgroundDownload.f_Id.add(Browser_fragment.faceBookDownloadID)
            BackgroundDownload.f_name_d.add("Facebook_.mp4")
            // Puts a dot icon on the tab at index 2 as a marker that a download is running.
            tabText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_circle,0)
            tabLayout.getTabAt(2)!!.customView=tabText
            Toast.makeText(context,"Download Started", Toast.LENGTH_LONG).show()
        }
        catch (e: Exception) {
            Toast.makeText(context,"Download Failed: $e", Toast.LENGTH_LONG).show()
        }
    }

    fun getFbLink(source: String?, hd: Boolean): String? {
        if (source != null) {
            val id: String =if (hd){
                "id=\"hdlink\""
            }else
            {
                "id=\"sdlink\""
            }

            val firstIndex =source.indexOf(id)

            if (firstIndex != -1){
                val removeFirstHalf=source.substring(firstIndex + id.length)

                // The search runs only after the marker, so a "download=" earlier in the page
                // cannot end the slice too early.
                val lastIndex = removeFirstHalf.indexOf("download=")
                if (lastIndex == -1) return null
                val videoString=removeFirstHalf.substring(0, lastIndex)

                // The lazy `.*?` stops at the first closing quote, so only the address itself is
                // captured.
                val pattern = Pattern.compile("href=\"(.*?)\"")
                val matcher: Matcher = pattern.matcher(videoString)
                if (matcher.find()) {
                    // Only &amp; is decoded; any other HTML entity stays as it is.
                    return matcher.group(1).replace("&amp;", "&")
                }
            }
        }

        return null
    }

    /**
     * Shows the progress dialog on the UI thread, then sends the link as the form field URLz and
     * handles the HTML reply asynchronously. progressDialog must already exist, which onCreateView
     * ensures before its first call.
     */
    fun getLink(url: String){

        activity_face.runOnUiThread {
            progressDialog.show()        }

        AndroidNetworking.post("https://fdown.net/download.php")
            .addBodyParameter("URLz", url)
            .build()
            .getAsString(object: StringRequestListener {
             override fun onResponse(response: String) {
                    // getFbLink returns null on a miss, and toString() turns that into "null",
                    // which is why the checks below compare against that text. The standard
                    // address is required; the high one only changes which sheet appears.
                    sd = getFbLink(response, false).toString()
                    hd = getFbLink(response, true).toString()
                    if (sd != "null") {
                        if(hd!="null"){
                            progressDialog.dismiss()
                            show_dialog_both()
                        }
                        else{
                            progressDialog.dismiss()
                            show_dialog_sd()
                        }
                    }
                    else{
                        progressDialog.dismiss()
                        // A reply with no standard address is reported as a private video,
                        // whatever the real cause.
                        Toast.makeText(context, "Private Video URL", Toast.LENGTH_SHORT).show()
                    }
                }

                // Network or server failures dismiss the dialog and show the error text; sd and hd
                // keep their earlier values.
                override fun onError(anError: ANError) {
                    Log.e("anErrror",anError.toString())
                    progressDialog.dismiss()
                    Toast.makeText(activity_face, "Download Failed: $anError", Toast.LENGTH_LONG).show()
                }
        })

    }

    /**
     * Posting to url_txt delays the clipboard read until the view is attached. Only the first clip
     * item is checked; on a recognized prefix it switches the pager to page 1, fills the field and
     * fetches.
     */
    fun getText(){
        url_txt.post {
            val clipboard: ClipboardManager = activity_face.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = clipboard.getPrimaryClip()
            if (clipData != null) {
                val item = clipData.getItemAt(0)
                val text = item.getText()
                if (text != null && ((text.length>0 && text.startsWith("https://www.facebook"))||text.startsWith("https://fb.watch")||text.startsWith("https://m.facebook"))) {
                    viewPager.currentItem=1
                    url_txt.setText(text,TextView.BufferType.EDITABLE)
                    getLink(url_txt.text.toString())
                } } }
    }

    /**
     * Views and the progress dialog are bound before any getLink call, because getLink shows that
     * dialog immediately.
     */
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled", "ObsoleteSdkInt")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        vieww=inflater.inflate(R.layout.url_fragment,container,false)

        val inflate=LayoutInflater.from(activity_face)
        vieww=inflate.inflate(R.layout.url_fragment, container, false)
        frameLayout = vieww.findViewById(R.id.fl_adplaceholder_url_fragment_facebook)

        check_permission()
        mmWebview=vieww.findViewById(R.id.web_view_link)
        constraintLayout=vieww.findViewById(R.id.constraintLayout)
        downloadFacebook=vieww.findViewById(R.id.button3)
        paste_btn=vieww.findViewById(R.id.paste_url_btn)
        progress_circ=vieww.findViewById(R.id.progress_circular)
        url_txt=vieww.findViewById(R.id.editText2)
        progressDialog= ProgressDialog(context)
        progressDialog.setMessage("Loading...")
        progressDialog.window?.setGravity(Gravity.BOTTOM)
        progressDialog.setCancelable(false)

        // The networking library must be initialized before getLink sends its first request.
        AndroidNetworking.initialize(context)

        // A link handed over through HomeActivity takes priority over the clipboard.
        if((link.length>0 && link.startsWith("https://www.facebook"))
            ||link.startsWith("https://fb.watch")||link.startsWith("https://m.facebook")) {
            url_txt.setText(link,TextView.BufferType.EDITABLE)
            getLink(url_txt.text.toString())
            // Clearing the shared link stops a later onCreateView from fetching the same video
            // again.
            link = ""
        }
        else{
            getText()
        }

        // Touching the background hides the keyboard; returning true consumes the touch.
        constraintLayout.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(view:View, event:MotionEvent?):Boolean {
                var imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(view.windowToken, 0 )
                return true
            } })

        mmWebview.settings.javaScriptEnabled=true
        mmWebview.settings.pluginState=WebSettings.PluginState.ON
        mmWebview.settings.builtInZoomControls=true
        mmWebview.settings.mediaPlaybackRequiresUserGesture=true
        mmWebview.settings.displayZoomControls=true
        mmWebview.settings.useWideViewPort=true
        mmWebview.settings.loadWithOverviewMode=true
        // Exposes this fragment to page scripts under two names, and cookies are accepted and
        // synced for pages loaded in this WebView.
        mmWebview.addJavascriptInterface(this, "FBDownloader")
        mmWebview.addJavascriptInterface(this, "mJava")
        mmWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieSyncManager.getInstance().startSync()

        // Fetches only when the field starts with one of the recognized prefixes; otherwise a
        // toast explains the expected input.
        downloadFacebook.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val video_url_text_url= url_txt.text
                if((video_url_text_url.length>0 && video_url_text_url.startsWith("https://fb.watch")) ||
                    video_url_text_url.startsWith("https://www.facebook")
                    || video_url_text_url.startsWith("https://m.facebook")){
                    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.hideSoftInputFromWindow(vieww.windowToken, 0 )
                    getLink(url_txt.text.toString())
                }
                else Toast.makeText(context,getString(R.string.face_url_download),Toast.LENGTH_SHORT).show()
            }
        })

        // Unlike getText, this writes any clipboard text into the field before validating it, so
        // rejected text stays visible next to the toast. Each nested check stops quietly when the
        // clipboard, clip, item or text is missing.
        paste_btn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val clipboardManager: ClipboardManager? =activity_face.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                if (clipboardManager != null) {
                val clipData = clipboardManager.primaryClip
                if (clipData != null) {
                val item = clipData.getItemAt(0)
                if (item != null) {
                val text = item.text
                if (text != null) {
                    url_txt.setText(text)
                    val url_paste=url_txt.text
                    if((url_paste.length>0 && url_paste.startsWith("https://fb.watch")) ||
                        url_paste.startsWith("https://www.facebook")
                        || url_paste.startsWith("https://m.facebook")){
                        val imm = activity_face.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.hideSoftInputFromWindow(vieww.windowToken, 0 )
                        getLink(url_txt.text.toString())
                    }
                    else Toast.makeText(context,getString(R.string.face_url_download),Toast.LENGTH_SHORT).show()
                }}}}

            }})
        return vieww
    }

    /**
     * The progress dialog is dismissed here so it cannot stay on screen after the fragment is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mNativeAd?.destroy()
        progressDialog.dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        // The ad is released on detach as well, covering the case where the fragment detaches
        // without onDestroy having run first.
        mNativeAd?.destroy()
    }

    /**
     * In this layout hdd_btn downloads the high address and sd_btn the standard one, while hd_btn
     * and every size label are hidden. The stream button always passes the standard address under
     * the key "message", even when a high one exists.
     */
    fun show_dialog_both(){
        val dialog_menu = BottomSheetDialog(activity_face)
        val v=layoutInflater.inflate(R.layout.bottom_sheet,null)
        dialog_menu.setContentView(v)

        v.findViewById<View>(R.id.sd_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                download_old(sd)
                dialog_menu.dismiss()
            }
        })

        v.findViewById<View>(R.id.hdd_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                download_old(hd)
                dialog_menu.dismiss()
            }
        })

        v.findViewById<View>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent= Intent(context, videoStreamer::class.java)
                intent.putExtra("message", sd)
                startActivity(intent)
                dialog_menu.dismiss()
            }
        })

        v.findViewById<View>(R.id.hd_btn).visibility=View.GONE
        v.findViewById<View>(R.id.fileSize_sd).visibility=View.GONE
        v.findViewById<View>(R.id.fileSize_hd).visibility=View.GONE
        v.findViewById<View>(R.id.fileSize_hdd).visibility=View.GONE

        dialog_menu.show()
    }

    /**
     * Same sheet with both high-quality buttons hidden, used when only the standard address was
     * found. It offers a standard download and streaming of that address.
     */
    fun show_dialog_sd(){
        val dialog_menu = BottomSheetDialog(activity_face)
        val v=layoutInflater.inflate(R.layout.bottom_sheet,null)
        dialog_menu.setContentView(v)

        v.findViewById<View>(R.id.sd_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                download_old(sd)
                dialog_menu.dismiss()
            }
        })

        v.findViewById<View>(R.id.hd_btn).visibility=View.GONE
        v.findViewById<View>(R.id.hdd_btn).visibility=View.GONE
        v.findViewById<View>(R.id.fileSize_sd).visibility=View.GONE
        v.findViewById<View>(R.id.fileSize_hd).visibility=View.GONE
        v.findViewById<View>(R.id.fileSize_hdd).visibility=View.GONE

        v.findViewById<View>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent= Intent(context, videoStreamer::class.java)
                intent.putExtra("message", sd)
                startActivity(intent)
                dialog_menu.dismiss()
            }
        })

        dialog_menu.show()
    }

}
