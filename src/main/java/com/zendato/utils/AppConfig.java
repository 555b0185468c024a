/*
 * App-wide constants: API endpoints and keys, the playlist to load, and integer tags for tabs and
 * serials.
 */
package com.zendato.utils;

public class AppConfig {

    /**
     * The trailing slash lets relative paths such as playlistItems resolve under v3.
     */
    public static final String BASE_URL = "https://www.googleapis.com/youtube/v3/";

    public static final String SHARE_URL = "https://youtu.be/";

    public static final String ADMOB_APP_ID="YOUR_ADMOB_APP_ID";

    public static final String YOUTUBE_API_KEY="YOUR_YOUTUBE_API_KEY";

    public static final String YOUTUBE_PLAYLIST_ID="PL6Rtnh6YJK7ZqX8KOkCNfVIoMB7Cf-xu5";


    public static final String TEST_DEVICE_ID="YOUR_TEST_DEVICE_ID";

    /**
     * Tab tags run 0, 1, 2 in order.
     */
    public interface TABTAG {
        int FAV = 0;
        int WATCHLATER = 1;
        int HISTORY = 2;
    }

    public interface SERIALTAG {
    int TARAKMEHTA = 0;
    }


}
