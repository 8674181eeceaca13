// Stand-in for LowCostVideo: one video link found in a page, with the page's cookie and the link's size.
package com.htetznaing.lowcostvideo.Model;

public class XModel {
    public String url;
    public String cookie;
    public String quality;
}
