/*
 * Contract for downloaders: start downloads, map links, prepare target folder.
 */
package com.rendatra.video.downloader.Helper

interface VideoDownloader {
    fun DownloadVideo()
    fun getVideoId(link:String?):String?
    fun createDirectory():String?

}
