/*
 * Gson maps JSON keys onto these fields by their names, so renaming a field stops that key from
 * being parsed; items holds only this page's entries.
 */
package com.zendato.model.youtube_playlist;

import java.util.List;

/**
 * One page of the playlistItems response. nextPageToken is absent on the last page.
 */
public class VideoListRes {
    private String etag;
    private String nextPageToken;
    private List<Item> items;

    public String getEtag() {
        return etag;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Item> getItems() {
        return items;
    }
}
