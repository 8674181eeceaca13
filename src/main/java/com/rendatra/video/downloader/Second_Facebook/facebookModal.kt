/*
 * Holds one saved video's path, name, date text and size text.
 */
package com.rendatra.video.downloader.Second_Facebook

data class facebookModal(val f_path:String, val f_name:String, val f_dates:String, val f_size:String){
}
