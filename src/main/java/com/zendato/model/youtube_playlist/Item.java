/*
 * Gson target for one playlist entry; only its snippet is read.
 */
package com.zendato.model.youtube_playlist;

public class Item {
    private Snippet snippet;

    public Snippet getSnippet() {
        return snippet;
    }
}
