/*
 * Gson target that keeps only the medium thumbnail; other sizes in the JSON are ignored.
 */
package com.zendato.model.youtube_playlist;

public class Thumbnails {
    private Medium medium;

    public Medium getMedium() {
        return medium;
    }
}
