/*
 * Stand-in for the YouTube Android Player API's player: it decodes nothing, but keeps the state of
 * one video and reports it on the main looper as a player does. loadVideo reports onLoading,
 * onLoaded and, unless paused meanwhile, onVideoStarted; pause and play report onPaused and
 * onPlaying; a video ends with onVideoEnded after PLAY_TIME_MS of playing. Each call is logged
 * under the tag YouTubePlayer.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * Never calls onAdStarted, onError, onStopped, onBuffering or onSeekTo, all of which the library's
 * player reports during real playback.
 */
class StandInPlayer implements YouTubePlayer {
    static final long PLAY_TIME_MS = 30000;
    private static final String TAG = "YouTubePlayer";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private boolean playing;
    private long remaining;
    private long startedAt;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }
    };

    @Override
    public void loadVideo(final String videoId) {
        Log.i(TAG, "loadVideo " + videoId);
        handler.removeCallbacks(end);
        remaining = PLAY_TIME_MS;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                }
                if (playing) {
                    start();
                    if (stateListener != null) {
                        stateListener.onVideoStarted();
                    }
                }
            }
        });
    }

    @Override
    public void play() {
        Log.i(TAG, "play");
        if (!playing) {
            playing = true;
            start();
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        if (playing) {
            playing = false;
            handler.removeCallbacks(end);
            remaining -= SystemClock.uptimeMillis() - startedAt;
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }
    }

    private void start() {
        handler.removeCallbacks(end);
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(end, remaining);
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }
}
