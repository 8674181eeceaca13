/*
 * Orders files newest first by comparing lastModified in reverse, so a file stamped 2000 sorts
 * ahead of one stamped 1000.
 */
package com.rendatra.video.downloader.WhatsappStatusSaver.fragments

import java.io.File
import java.util.Comparator

class DownloadFragmentListFilesComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val v1 = (first as File).lastModified()
        val v2 = (second as File).lastModified()
        return v2.compareTo(v1)
    }
}
