/*
 * Runs a Facebook page inside a WebView and downloads the videos chosen on it. Page scripts call
 * processVideo through the JavaScript bridge with a video id. That id is posted to a remote
 * download service, and getFbLink pulls the SD and HD links out of the HTML that comes back. The
 * links are stored in sd and hd, and a bottom sheet offers to download or stream them. A download
 * goes through download_old, which queues it with DownloadManager, hands the id to
 * BackgroundDownload and marks the activity's third tab. sd and hd are read when a button is
 * clicked, so they must be set by processVideo before any dialog is shown.
 */
package com.rendatra.video.downloader.Second_Facebook.Fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.Checkinternet
import com.rendatra.video.downloader.Second_Facebook.Facebook_main_Activity
import com.rendatra.video.downloader.VideoPlayerStream.videoStreamer
import com.rendatra.video.downloader.services.BackgroundDownload
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.htetznaing.lowcostvideo.LowCostVideo
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

class Browser_fragment : Fragment() {

    lateinit var pB: ProgressBar
    lateinit var progressDialog: ProgressDialog
    lateinit var org: String
    var sd: String? = null
    var hd: String? = null
    lateinit var urls: String
    lateinit var url2: String

    lateinit var xGetter: LowCostVideo
    lateinit var edit_query: EditText

    /**
     * Static so other classes can reach the WebView and the last download id without a fragment
     * reference; each call to onCreateView replaces mWebview.
     */
    companion object {
        var faceBookDownloadID: Long = 0
        @SuppressLint("StaticFieldLeak")
        lateinit var mWebview: WebView
    }

    lateinit var vieww: View


    /**
     * Always rebuilds the Checkinternet helper and returns its isInternetOn result; when offline
     * it also shows a toast.
     */
    fun checkInternet(): Boolean {
        val cd = Checkinternet(context)
        var isInternetPresent = true
        if (cd.isInternetOn) {
            isInternetPresent = true
        } else {
            isInternetPresent = false
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show()
        }
        return isInternetPresent
    }

    /**
     * Asks for storage read and write permission; the listener ignores the result, so callers get
     * no signal whether access was granted.
     */
    fun check_permissio() {
        Dexter.withContext(context).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {}
            override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest?>?, token: PermissionToken?) {}
        }).check()
    }

    /**
     * vdata is the remote video URL and vid forms the file name, so "123" is saved as
     * Facebook_123.mp4 in the public Download folder; every failure on the way, including a null
     * DownloadManager, ends in the catch and its toast.
     */
    fun download_old(vdata: String?, vid: String?) {
        try {
            val path = Environment.getExternalStorageDirectory().toString() + File.separator + "Download" + File.separator
            if (!File(path).exists()) {
                File(path).mkdir()
            }
            Log.e("link_type", "" + vdata)
            val f_name = "Facebook_" + vid + ".mp4"
            // A vid holding path parts such as "../x" resolves outside baseDir, so the canonical
            // path no longer starts with baseDir plus a separator and the throw is reported by the
            // catch as a failed download.
            val baseDir = File(path).canonicalFile
            if (!File(baseDir, f_name).canonicalPath.startsWith(baseDir.path + File.separator)) {
                throw IllegalArgumentException("Invalid file name")
            }
            val outputfile = "file://" + path + "/" + f_name

            val Download_Uri = Uri.parse(vdata)
            val request = DownloadManager.Request(Download_Uri)
            request.setDestinationUri(Uri.parse(outputfile))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val manager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            faceBookDownloadID = manager?.enqueue(request)!!
            // The service is started before the id and name are added to its static lists, which
            // it reads to follow the queued downloads.
            val background_Face = Intent(Facebook_main_Activity.activity_face, BackgroundDownload::class.java)
            Facebook_main_Activity.activity_face.startService(background_Face)
            BackgroundDownload.f_Id.add(faceBookDownloadID)
            BackgroundDownload.f_name_d.add(f_name)
            // Places a circle icon on the shared tab view and puts it on tab index 2 to flag an
            // active download; getTabAt returning null throws and is reported as a failed
            // download.
            Facebook_main_Activity.tabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle, 0)
            val tab = Facebook_main_Activity.tabLayout.getTabAt(2)
            tab!!.customView = Facebook_main_Activity.tabText
            Toast.makeText(context, "Download Started", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(context, "Download Failed: $e", Toast.LENGTH_LONG).show()
        }
    }

    fun getFbLink(source: String?, hd: Boolean): String? {
        var source = source ?: return null
        val toSearch = if (hd) "id=\"hdlink\"" else "id=\"sdlink\""
        val indexLink = source.indexOf(toSearch)
        if (indexLink != -1) {
            source = source.substring(indexLink + toSearch.length)
            // Cutting at "download=" limits the regex to the marked link, so an href further on in
            // the page cannot match.
            val indexEndTag = source.indexOf("download=")
            if (indexEndTag == -1) return null
            source = source.substring(0, indexEndTag)
            val pattern = Pattern.compile("href=\"(.*?)\"")
            val matcher: Matcher = pattern.matcher(source)
            return if (matcher.find()) {
                source = matcher.group(1)
                // Only the &amp; entity is decoded; any other HTML entity stays in the returned
                // URL.
                source.replace("&amp;", "&")
            } else {
                null
            }
        }
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the activity's static context, not the inflater passed in; the progress
        // dialog is created here because processVideo and onDestroy use it.
        vieww = LayoutInflater.from(Facebook_main_Activity.activity_face).inflate(R.layout.browser_fragment, container, false)
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Loading...")
        progressDialog.window?.setGravity(Gravity.BOTTOM)
        progressDialog.setCancelable(false)

        /**
         * Initialize Lib. AndroidNetworking
         */
        AndroidNetworking.initialize(context)
        mWebview = vieww.findViewById(R.id.web_vid_browser)
        pB = vieww.findViewById(R.id.PB)
        // JavaScript must be on for the page scripts that call the bridge below.
        mWebview.settings.javaScriptEnabled = true
        mWebview.settings.pluginState = WebSettings.PluginState.ON
        mWebview.settings.builtInZoomControls = true
        mWebview.settings.displayZoomControls = true
        mWebview.settings.useWideViewPort = true
        mWebview.settings.loadWithOverviewMode = true
        mWebview.settings.domStorageEnabled = true
        // The same fragment is bound under two names; only methods marked @JavascriptInterface,
        // here processVideo, can be called from the page.
        mWebview.addJavascriptInterface(this, "FBDownloader")
        mWebview.addJavascriptInterface(this, "mJava")
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Pages of other sites stay out of this WebView, as every page it shows can call the bridge above
        mWebview.webViewClient = object : WebViewClient() {
            // Returning true blocks the load: m.facebook.com or fb.watch gives false and loads in
            // place, while example.org gives true and is neither loaded nor opened elsewhere.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val host = Uri.parse(url ?: "").host ?: ""
                return host != "facebook.com" && !host.endsWith(".facebook.com") && host != "fb.watch"
            }
        }
        // Enables and syncs cookies so the Facebook login persists between loads.
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieSyncManager.getInstance().startSync()
        mWebview.loadUrl("https://www.facebook.com")
        return vieww
    }

    /**
     * Dismisses the loading dialog so one still open when the fragment is destroyed does not
     * outlive it.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressDialog.dismiss()
    }

    /**
     * Called from page JavaScript with a link that is not used and sid, the video id; the dialog
     * is shown through runOnUiThread because bridge calls do not arrive on the UI thread.
     */
    @JavascriptInterface
    fun processVideo(link: String, sid: String) {
        try {
            Facebook_main_Activity.activity_face.runOnUiThread { progressDialog.show() }
            // Resolves the SD and HD download links of the video through fdown.net
            AndroidNetworking.post("https://fdown.net/download.php")
                .addBodyParameter("URLz", "https://www.facebook.com/video.php?v=$sid")
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String?) {
                        progressDialog.dismiss()
                        // Both qualities are parsed from one response; a found HD link selects the
                        // two-quality sheet, only SD selects the SD sheet, and neither is reported
                        // as a private video.
                        sd = getFbLink(response, false)
                        hd = getFbLink(response, true)
                        if (hd != null) {
                            show_dialog_both(sid)
                        } else if (sd != null) {
                            show_dialog_sd(sid)
                        } else {
                            Toast.makeText(Facebook_main_Activity.activity_face, "Private Video URL", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(anError: ANError?) {
                        progressDialog.dismiss()
                        Toast.makeText(Facebook_main_Activity.activity_face, "Download Failed: $anError", Toast.LENGTH_LONG).show()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the sheet for a video with both links; hd_btn and the size labels are hidden, so only
     * sd_btn, hdd_btn and the stream button stay visible.
     */
    fun show_dialog_both(vid: String?) {
        val dialog = BottomSheetDialog(Facebook_main_Activity.activity_face)
        val inflater = this.layoutInflater
        val v1 = inflater.inflate(R.layout.bottom_sheet, null)
        dialog.setContentView(v1)
        // The listeners read sd and hd at click time, not when they are built, so a later
        // processVideo call changes what these buttons fetch.
        v1.findViewById<View>(R.id.sd_btn).setOnClickListener(QualityClickListener(0, this, vid, dialog))
        v1.findViewById<View>(R.id.hdd_btn).setOnClickListener(QualityClickListener(1, this, vid, dialog))
        val btn = v1.findViewById<View>(R.id.button)
        // Streaming always plays the SD link, even on this sheet.
        btn.setOnClickListener(View.OnClickListener {
            val intent = Intent(context, videoStreamer::class.java)
            intent.putExtra("message", sd)
            startActivity(intent)
            dialog.dismiss()
        })
        val hdBTN = v1.findViewById<View>(R.id.hd_btn)
        hdBTN.visibility = View.GONE
        val fileSize_sd = v1.findViewById<View>(R.id.fileSize_sd)
        fileSize_sd.visibility = View.GONE
        val fileSize_hd = v1.findViewById<View>(R.id.fileSize_hd)
        fileSize_hd.visibility = View.GONE
        val fileSize_hdd = v1.findViewById<View>(R.id.fileSize_hdd)
        fileSize_hdd.visibility = View.GONE
        dialog.show()
    }

    // quality 0 downloads the SD link, 1 the HD link
    private class QualityClickListener(
        private val quality: Int,
        private val fragment: Browser_fragment,
        private val vid: String?,
        private val dialog: BottomSheetDialog
    ) : View.OnClickListener {
        /**
         * Any quality other than 0 or 1 does nothing and leaves the dialog open.
         */
        override fun onClick(v: View) {
            when (quality) {
                0 -> {
                    fragment.download_old(fragment.sd, vid)
                    dialog.dismiss()
                }
                1 -> {
                    fragment.download_old(fragment.hd, vid)
                    dialog.dismiss()
                }
            }
        }

    }

    /**
     * Same layout as show_dialog_both, with both HD buttons hidden, so only the SD download and SD
     * stream remain.
     */
    fun show_dialog_sd(vid: String?) {
        val dialog = BottomSheetDialog(Facebook_main_Activity.activity_face)
        val inflater = this.layoutInflater
        val v1 = inflater.inflate(R.layout.bottom_sheet, null)
        dialog.setContentView(v1)
        v1.findViewById<View>(R.id.sd_btn).setOnClickListener {
            download_old(sd, vid)
            dialog.dismiss()
        }
        v1.findViewById<View>(R.id.hd_btn).visibility = View.GONE
        v1.findViewById<View>(R.id.hdd_btn).visibility = View.GONE
        v1.findViewById<View>(R.id.fileSize_sd).visibility = View.GONE
        v1.findViewById<View>(R.id.fileSize_hd).visibility = View.GONE
        v1.findViewById<View>(R.id.fileSize_hdd).visibility = View.GONE
        v1.findViewById<View>(R.id.button).setOnClickListener(View.OnClickListener {
            val intent = Intent(context, videoStreamer::class.java)
            intent.putExtra("message", sd)
            startActivity(intent)
            dialog.dismiss()
        })
        dialog.show()
    }

}
