package com.rendatra.video.downloader.Helper

import android.content.Context
import android.content.SharedPreferences

class PrefManager(context: Context) {
    private val pref: SharedPreferences = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE)

    /**
     * The number kept under "file_name"; 0 until something stores one.
     */
    fun getFileName(): Int {
        return pref.getInt("file_name", 0)
    }
}
