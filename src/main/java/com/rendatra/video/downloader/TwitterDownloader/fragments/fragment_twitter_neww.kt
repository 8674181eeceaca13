/*
 * Takes a video page link from the clipboard, the text box or another screen, resolves it into one
 * or more stream addresses with the LowCostVideo extractor, and then offers a watch-or-download
 * dialog or a quality picker that lists file sizes. The link goes to get_link, whose onFinish
 * callback either calls show_dialog directly or starts up to three fetchFileSize probes. Each
 * probe's onPostExecute stores its size in one, two or three, and the probe selected by the sd,
 * med or hd flag opens the matching picker. The pickers read mymodel and pass the chosen address
 * to download_old, which enqueues it with DownloadManager and records it for TwitterService.
 * counter, the size strings and the flags are shared mutable state that get_link resets for every
 * multi-quality result.
 */
package com.rendatra.video.downloader.TwitterDownloader.fragments

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.R
import com.rendatra.video.downloader.Second_Facebook.Checkinternet
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main.Companion.activity_twitter
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main.Companion.tabLayout
import com.rendatra.video.downloader.TwitterDownloader.Twitter_main.Companion.tabText
import com.rendatra.video.downloader.VideoPlayerStream.videoStreamer
import com.rendatra.video.downloader.services.TwitterService
import com.rendatra.video.downloader.services.TwitterService.Companion.T_Id
import com.rendatra.video.downloader.services.TwitterService.Companion.T_name_d
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.htetznaing.lowcostvideo.LowCostVideo
import com.htetznaing.lowcostvideo.Model.XModel

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

/**
 * Fragment holding the link input, its paste and download buttons, and the state of one lookup at
 * a time; a new lookup overwrites urls, url2, mymodel and the size fields.
 */
class fragment_twitter_neww : Fragment() {
    lateinit var vieww: View
    var mNativeAd: NativeAd? = null
    lateinit var download_video: Button
    lateinit var url_txt: EditText
    lateinit var progressDialog: ProgressDialog
    lateinit var paste: Button
    lateinit var urls: String
    lateinit var org: String
    /**
     * Address that the watch and download actions use; set by get_link for a single-quality result
     * and by the picker buttons for multi-quality ones.
     */
    var url2: String? = null
    lateinit var ad_view_container: FrameLayout
    lateinit var constraintLayout: ConstraintLayout
    /**
     * Models from the most recent extractor result. The pickers index into it when a button is
     * pressed, not when the picker is built.
     */
    var mymodel = ArrayList<XModel>()
    lateinit var xGetter: LowCostVideo
    /**
     * Size text for the models at index 0, 1 and 2. They hold a formatted size such as "1.5 MB",
     * "0" for a zero content length, or the text "null" when the probe failed, because
     * null.toString() gives "null".
     */
    var one = "0.00mb"
    var two = "0.00mb"
    var three = "0.00mb"
    /**
     * Number of fetchFileSize results delivered so far; the value tells each onPostExecute which
     * size field it fills.
     */
    var counter: Int = 0
    /**
     * Only one flag is set per lookup, and it names the probe that opens the picker: sd after the
     * first result, med after the second, hd after the third.
     */
    var sd = false
    var med = false
    var hd = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        /*------------initializing views----------*/
        vieww = LayoutInflater.from(activity_twitter)
            .inflate(R.layout.fragment_twitter_neww, container, false)
        // frameLayout is the companion field, so the placeholder view is shared through the class
        // rather than held per instance.
        frameLayout = vieww.findViewById(R.id.fl_adplaceholder_url_fragment_twitter)
        url_txt = vieww.findViewById(R.id.editText2)
        paste = vieww.findViewById(R.id.paste_url_btn)
        download_video = vieww.findViewById(R.id.button3)
        constraintLayout = vieww.findViewById(R.id.constraintLayout)
        /*-------------------init progress dialog-------------*/
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Loading...")
        progressDialog.window?.setGravity(Gravity.BOTTOM)
        progressDialog.setCancelable(false)

        /*-------------check if opened from other fragment------------*/
        if (HomeActivity.link.length > 0) {
            if (HomeActivity.link.startsWith("https://twitter")) {
                url_txt.setText(HomeActivity.link, TextView.BufferType.EDITABLE)
                val imm =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(vieww.windowToken, 0)
                get_link(url_txt.text.toString())
                HomeActivity.link = ""
            } else {
                // Any other stored link is left in place, and the clipboard is checked instead.
                getText()
            }
        } else {
            getText()
        }
        /*-----------------hide keyboard on outside touch---------------------*/
        constraintLayout.setOnTouchListener(object : View.OnTouchListener {
            // Returning true consumes every touch on the background, so the keyboard closes when
            // the user taps outside the text box.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val imm =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(v.windowToken, 0)
                return true
            }
        })
        /*------------on click listener for all the buttons--------------------*/
        paste.setOnClickListener {
            val clipboard =
                activity_twitter.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Only the first clip item is read; non-text clips give null and leave the box
            // unchanged.
            val copiedLinkItem = clipboard?.primaryClip?.getItemAt(0)?.text
            if (copiedLinkItem != null) {
                url_txt.setText(copiedLinkItem)
                val txt = url_txt.text
                // The pasted text stays in the box even when it lacks the prefix, but a lookup
                // starts only for a matching link.
                if (txt.startsWith("https://twitter")) {
                    val imm =
                        context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.hideSoftInputFromWindow(vieww.windowToken, 0)
                    get_link(url_txt.text.toString())
                }
            }
        }

        download_video.setOnClickListener {
            val link = url_txt.text.toString()
            // The typed link is stored even when it fails the prefix check, so the next
            // onCreateView sees it and falls through to the clipboard branch.
            HomeActivity.link = link
            if (link.startsWith("https://twitter")) {
                val imm =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(vieww.windowToken, 0)
                // Resets the probe count before a lookup. Paste and clipboard lookups rely on the
                // reset that get_link does when it finds multiple qualities.
                counter = 0
                get_link(link)
            } else {
                Toast.makeText(
                    activity_twitter,
                    getString(R.string.twitter_url_download),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
        return vieww
    }

    fun getText() {
        // Posting defers the clipboard read until the view is attached, when the fragment's view
        // property, used for the window token below, is available.
        url_txt.post {
            val clipboard = activity_twitter.getSystemService(Context.CLIPBOARD_SERVICE)
            val primaryClip = (clipboard as ClipboardManager).primaryClip
            if (primaryClip != null) {
                val item = primaryClip.getItemAt(0)
                val txt = item.text
                if (txt != null) {
                    // Nothing happens for an empty clip or one without the prefix, so the box
                    // keeps whatever it had.
                    if (txt.length > 0 && txt.startsWith("https://twitter")) {
                        url_txt.setText(txt, TextView.BufferType.EDITABLE)
                        val imm =
                            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
                        get_link(url_txt.text.toString())
                    }
                }
            }
        }
    }

    companion object {
        var frameLayout: FrameLayout? = null
        /**
         * Neither progressT nor frameLayout is read in this class; twitterDownloadID keeps the
         * DownloadManager id of the most recent enqueue.
         */
        var progressT = 0.0
        var twitterDownloadID: Long = 0
    }

    fun fetchFileSize(xModel: XModel) {
        // AsyncTask.execute runs tasks one after another on a single background thread, so results
        // arrive in the order the probes were started. That is why counter can stand for the model
        // index.
        object : AsyncTask<Void?, Void?, String?>() {
            override fun doInBackground(vararg params: Void?): String? {
                var size: String? = null
                if (xModel.url == null) return null
                try {
                    val url = URL(xModel.url)
                    // Only the response headers are needed: the content length is read right after
                    // connect and the connection is closed without reading the body.
                    val urlConnection = url.openConnection()
                    if (xModel.cookie != null) {
                        urlConnection.setRequestProperty("Cookie", "" + xModel.cookie)
                    }
                    urlConnection.connect()
                    val fileLength = urlConnection.contentLength.toLong()
                    (urlConnection as? HttpURLConnection)?.disconnect()
                    // The "0" result is the sentinel that onPostExecute compares against to
                    // trigger a retry, so a zero length must map to exactly this string. A
                    // missing length is a failed probe, as a new lookup gets the same answer.
                    if (fileLength < 0) {
                        return null
                    } else if (fileLength == 0L) {
                        return "0"
                    } else {
                        val suffixes = arrayOf("B", "kB", "MB", "GB", "TB")
                        // Picks the unit from the base-1024 magnitude. For 1,572,864 bytes, log10
                        // gives 6.197 / 3.010 = 2.06, so digitGroups is 2, the value is 1,572,864
                        // / 1,048,576 = 1.5, and the text is "1.5 MB".
                        val digitGroups = (log10(fileLength.toDouble()) / log10(1024.0)).toInt()
                        size = DecimalFormat("#,##0.#").format(
                            fileLength / 1024.0.pow(digitGroups.toDouble())
                        ).toString() + " " + suffixes[digitGroups]
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return size
            }

            override fun onPostExecute(size: String?) {
                super.onPostExecute(size)
                println(xModel.url + " => File Size: " + size + " Cookie => " + xModel.cookie)
                // A failed probe ends the lookup; the flags are cleared so the other probes do
                // not open the picker with a missing size.
                if (size == null && (sd || med || hd)) {
                    sd = false
                    med = false
                    hd = false
                    progressDialog.dismiss()
                    Toast.makeText(activity_twitter, "No video found, Or invalid url", Toast.LENGTH_SHORT).show()
                }
                // For one quality, the first result alone decides: a real size opens the
                // single-row picker, and "0" restarts the lookup for the stored link in urls.
                if (counter == 0){
                    xModel.quality[0]
                    one = size.toString()
                    if (sd){
                        if (one!="0"){
                            show_dialog_sd()
                        }else {
                            // A size of "0" means the server reported a zero content length. The
                            // whole lookup is restarted for the same link instead of offering a
                            // download with an unknown size.
                            progressDialog.dismiss()
                            get_link(urls)
                        }
                    }
                }
                if (counter == 1){
                    xModel.quality[1]
                    two = size.toString()
                    if (med){
                        // The two-quality picker needs both sizes, so a zero length in either one
                        // restarts the lookup.
                        if (one != "0" && two != "0"){
                            show_dialog_both()
                        }else{
                            progressDialog.dismiss()
                            get_link(urls)
                        }
                    }
                }
                if (counter == 2){
                    xModel.quality[2]
                    three = size.toString()
                    if (hd){
                        // Three results are known by this point; any zero length restarts the
                        // lookup, otherwise the three-row picker opens.
                        if (one != "0" && two != "0" && three != "0"){
                            show_dialog_three()
                        }else {
                            progressDialog.dismiss()
                            get_link(urls)
                        }
                    }
                }
                // Runs even after a picker opens or a retry starts. A retry's get_link sets
                // counter back to 0 before its probes report, so this increment belongs to the old
                // probe.
                counter += 1
            }
        }.execute()
    }
    fun checkInternet(): Boolean {
        var b = false
        val cd = Checkinternet(context)
        // Shows the toast itself when offline, so callers only skip their work on false.
        b = if (cd.isInternetOn) {
            true
        } else {
            Toast.makeText(activity_twitter, "No internet connection!", Toast.LENGTH_SHORT)
                .show()
            false
        }
        return b
    }

    fun download_old(link: String?) {
        try {
            // download and show in download fragment of app
            val path =
                Environment.getExternalStorageDirectory()
                    .toString() + File.separator + "Download" + File.separator
            if (!File(path).exists()) {
                File(path).mkdir()
            }
            val destination = "file://" + path + "/" + "twitter.mp4"
            val uri = Uri.parse(link)
            val request = DownloadManager.Request(uri)
            request.setDestinationUri(Uri.parse(destination))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val downloadManager =
                context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The enqueue id and the file name are appended together, so T_Id and T_name_d stay
            // index-aligned for TwitterService.
            twitterDownloadID =
                downloadManager.enqueue(request)
            val i = Intent(activity_twitter, TwitterService::class.java)
            // The service is started before the new id is added to T_Id, so it is running when the
            // lists grow.
            activity_twitter.startService(i)
            T_Id.add(twitterDownloadID)
            T_name_d.add("twitter.mp4")
            // Puts a marker icon on the custom view of tab 1 to show a download was started.
            tabText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_circle, 0
            )
            tabLayout.getTabAt(1)!!
                .setCustomView(tabText)
            Toast.makeText(
                activity_twitter, "Download Started", Toast.LENGTH_LONG
            )
                .show()
        } catch (e: Exception) {
            Toast.makeText(activity_twitter, "Download Failed: $e", Toast.LENGTH_LONG)
                .show()
        }
    }

    fun get_link(link: String) {
        urls = link
        progressDialog.show()
        // A new extractor is made for each lookup, so callbacks from earlier lookups stay on the
        // old instance.
        xGetter = LowCostVideo(context!!)
        val handler = Handler()
        // find runs one second later, which leaves time for the onFinish listener below to be
        // registered before the extractor can report.
        handler.postDelayed({
            org = link
            if (checkInternet()) {
                xGetter.find(org)
            }
        }, 1000)
        xGetter.onFinish(object : LowCostVideo.OnTaskCompleted {
            override fun onTaskCompleted(vidURL: ArrayList<XModel>?, multiple_quality: Boolean) {
                if (multiple_quality) {
                    if(vidURL != null){
                        // A model without an address opens the single-row picker at once, before
                        // the size probes run.
                        for (x in vidURL) {
                            if (x.url == null) {
                                show_dialog_sd()
                            }
                        }
                        one = "0"
                        two = "0"
                        three = "0"
                        counter = 0
                        sd = false
                        med = false
                        hd = false
                        // Exactly one flag is set, matching the number of qualities. It tells
                        // fetchFileSize which counter value should open the picker: 0 for one
                        // quality, 1 for two, 2 for three or more (the first three are offered).
                        if (vidURL.size == 1) {
                            sd = true
                        }else if (vidURL.size == 2) {
                            med = true
                        }else if(vidURL.size>=3) {
                            hd = true
                        }

                        // The first model is probed unconditionally; the second and third are
                        // probed only when present, and the caught index error skips the missing
                        // ones.
                        fetchFileSize(vidURL[0])
                        try {
                            fetchFileSize(vidURL[1])
                        }catch (e:IndexOutOfBoundsException){

                        }
                        try {
                            fetchFileSize(vidURL[2])
                        }catch (e:IndexOutOfBoundsException){

                        }
                        val names = arrayOfNulls<CharSequence>(vidURL.size) //saving the quality of each video in names
                        for (i in vidURL.indices) {
                            names[i] = vidURL[i].quality
                        }
                        // Set in the same callback that started the probes. Their onPostExecute
                        // runs later on the main thread, so any picker they open reads this list.
                        mymodel = vidURL
                    }else {
                        progressDialog.dismiss()
                        Toast.makeText(context, "No Video found in this Tweet", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Without multiple qualities only the first model is used.
                    val xModel = vidURL?.get(0)
                    url2 = xModel?.url
                    if (url2 != null) {
                        // The address is also kept in url2, which the dialog's buttons read when
                        // pressed.
                        show_dialog(xModel)
                    } else {
                        progressDialog.dismiss()
                        Toast.makeText(
                            activity_twitter,
                            "No video found, Or invalid url",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    if (vidURL != null) {
                        mymodel = vidURL
                    }
                }
            }

            override fun onError() {
                // Every extractor error is shown as a private-video message.
                Toast.makeText(context, "This Video is Private", Toast.LENGTH_SHORT).show()
                progressDialog.dismiss()
            }
        })
    }

    @SuppressLint("InflateParams")
    override fun onDestroy() {
        // Both teardown callbacks destroy the ad and dismiss the progress dialog; dismiss does
        // nothing when the dialog is not showing, so running it twice is harmless.
        super.onDestroy()
        if(mNativeAd!=null){
            mNativeAd!!.destroy()
        }
        progressDialog.dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        if(mNativeAd!=null){
            mNativeAd!!.destroy()
        }
        progressDialog.dismiss()
    }

    fun show_dialog(xModel: XModel?) {
        val mInflater = LayoutInflater.from(context)
        var mAlertDialog: AlertDialog? = null
        val mLayout = mInflater.inflate(R.layout.download_dialog_for_facebook, null)
        // Without a context the dialog is never built, and the null-safe calls below then do
        // nothing except dismiss the progress dialog.
        if (context != null) {
            mAlertDialog = AlertDialog.Builder(context!!).create()
        }
        mAlertDialog?.setView(mLayout)
        mLayout.findViewById<View>(R.id.download_btn).setOnClickListener {
            download_old(url2)
            mAlertDialog?.dismiss()
        }
        mLayout.findViewById<View>(R.id.watch_btn).setOnClickListener {
            // Watching streams the same address through videoStreamer and does not download it.
            val i = Intent(context, videoStreamer::class.java)
            i.putExtra("message", url2)
            startActivity(i)
            mAlertDialog?.dismiss()
        }
        progressDialog.dismiss()
        mAlertDialog?.show()
    }

    /**
     * Two-quality picker. The rows are filled in reverse order: the model at index 1 fills the sd
     * row with size two, and the model at index 0 fills the hd row with size one.
     */
    fun show_dialog_both() {
        val dialog = BottomSheetDialog(activity_twitter)
        val view = layoutInflater.inflate(R.layout.bottom_sheet, null)
        dialog.setContentView(view)
        val sd_size: TextView = view.findViewById(R.id.fileSize_sd)
        val hd_size: TextView = view.findViewById(R.id.fileSize_hd)

        val hidden: View = view.findViewById(R.id.hdd_btn)
        // The third row's button is hidden; its size text view is left as the layout defines it.
        hidden.visibility = View.GONE

        sd_size.text = two
        hd_size.text = one
        view.findViewById<View>(R.id.sd_btn).setOnClickListener {
            val sd_video = mymodel[1]
            url2 = sd_video.url
            // A missing address only adds a toast; download_old is still called and reports the
            // failure itself.
            if (url2==null){
                Toast.makeText(activity_twitter, "No video found, Or invalid url", Toast.LENGTH_SHORT).show()
            }
            download_old(url2)
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.hd_btn).setOnClickListener {
            // The model at index 0 always exists here, since this picker is opened only for two
            // results, so the catch is not reached in that flow.
            try {
                val hd_video = mymodel[0]
                url2 = hd_video.url
                if (url2==null){
                    Toast.makeText(activity_twitter, "No video found, Or invalid url", Toast.LENGTH_SHORT).show()
                }
            }catch (e:IndexOutOfBoundsException){
                Toast.makeText(activity_twitter, "Hd is not available download SD quality please", Toast.LENGTH_SHORT).show()
            }
            download_old(url2)
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.button).visibility = View.GONE
        progressDialog.dismiss()
        dialog.show()
    }

    /**
     * Single-quality picker: only the sd row stays visible, showing size one for the model at
     * index 0.
     */
    fun show_dialog_sd() {
        val dialog = BottomSheetDialog(activity_twitter)
        val view = layoutInflater.inflate(R.layout.bottom_sheet, null)
        dialog.setContentView(view)
        val sd_size: TextView = view.findViewById(R.id.fileSize_sd)
        val med_size: View = view.findViewById(R.id.fileSize_hd)
        med_size.visibility = View.GONE
        val hd_size: View = view.findViewById(R.id.fileSize_hdd)
        hd_size.visibility = View.GONE
        sd_size.text = one
        view.findViewById<View>(R.id.sd_btn).setOnClickListener {
            val model = mymodel[0]
            url2 = model.url
            if (url2==null){
                Toast.makeText(activity_twitter, "No video found, Or invalid url", Toast.LENGTH_SHORT).show()
            }
            download_old(url2)
            dialog.dismiss()
        }
        val hidden_1: View = view.findViewById(R.id.hd_btn)
        hidden_1.visibility = View.GONE
        val hidden: View = view.findViewById(R.id.hdd_btn)
        hidden.visibility = View.GONE
        view.findViewById<View>(R.id.button).visibility = View.GONE
        progressDialog.dismiss()
        dialog.show()
    }

    fun show_dialog_three() {
        // Resets the probe count before the picker opens; the increment at the end of
        // onPostExecute then runs after this reset.
        counter = 0
        val dialog = BottomSheetDialog(activity_twitter)
        val view = layoutInflater.inflate(R.layout.bottom_sheet, null)
        dialog.setContentView(view)
        val sd_size: TextView = view.findViewById(R.id.fileSize_sd)
        val med_size: TextView = view.findViewById(R.id.fileSize_hd)
        val hd_size: TextView = view.findViewById(R.id.fileSize_hdd)
        // Rows are filled in reverse model order: index 2 in the sd row, 1 in the middle row, 0 in
        // the last row, with their sizes three, two and one to match.
        sd_size.text = three
        med_size.text = two
        hd_size.text = one

        view.findViewById<View>(R.id.sd_btn).setOnClickListener {
            val model = mymodel[2]
            url2 = model.url
            if (url2==null){
                Toast.makeText(activity_twitter, "No video found, Or invalid url", Toast.LENGTH_SHORT).show()
            }
            download_old(url2)
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.hd_btn).setOnClickListener {
            try {
                val model = mymodel[1]
                url2 = model.url
                if (url2==null){
                    Toast.makeText(activity_twitter, "No video found, Or invalid url", Toast.LENGTH_SHORT).show()
                }
            }catch (e:IndexOutOfBoundsException){
                Toast.makeText(context, "Hd is not available download SD quality please", Toast.LENGTH_SHORT).show()
            }
            download_old(url2)
            dialog.dismiss()
        }
        // Last row, tied to the model at index 0. Its button is visible only in this picker; the
        // other two hide it.
        view.findViewById<View>(R.id.hdd_btn).setOnClickListener {
            try {
                val model = mymodel[0]
                url2 = model.url
                if (url2==null){
                    Toast.makeText(activity_twitter, "No video found, Or invalid url", Toast.LENGTH_SHORT).show()
                }
            }catch (e:IndexOutOfBoundsException){
                Toast.makeText(context, "Hd is not available download SD quality please", Toast.LENGTH_SHORT).show()
            }
            download_old(url2)
            dialog.dismiss()
        }
        // The layout's extra button is hidden in every picker.
        view.findViewById<View>(R.id.button).visibility = View.GONE
        progressDialog.dismiss()
        dialog.show()
    }
}
