package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no registry serves: a web page to
 * share, with the fields the app sets.
 */
public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
