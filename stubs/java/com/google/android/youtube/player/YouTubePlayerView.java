/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView (a video renderer that no
 * registry serves): a black area in place of the video, whose initialize hands a StandInPlayer to
 * the listener.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Ignores the key and always succeeds at once. The library's view may report
        // onInitializationFailure instead.
        listener.onInitializationSuccess(this, new StandInPlayer(), false);
    }
}
