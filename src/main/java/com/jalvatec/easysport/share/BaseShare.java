package com.jalvatec.easysport.share;

/**
 * 分享: what every share channel offers.
 */
public interface BaseShare {
    /**
     * Shares a recommended page: its URL, the URL of its image, its title and summary.
     */
    void shareCommendedUrl(String url, String imageUrl, String title, String summary);
}
