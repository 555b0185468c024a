/*
 * Gson target for an entry's resource, read for its videoId.
 */
package com.zendato.model.youtube_playlist;

public class ResourceId {
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
