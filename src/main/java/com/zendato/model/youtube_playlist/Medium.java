/*
 * Gson target holding the url of one thumbnail size.
 */
package com.zendato.model.youtube_playlist;

public class Medium {
    private String url;

    public String getUrl() {
        return url;
    }
}
