/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (a video renderer that no registry
 * serves): the calls and listeners that the app uses. StandInPlayer implements it.
 */
package com.google.android.youtube.player;

/**
 * Far smaller than the library's interface, which also has cueVideo, seekToMillis, release and
 * setFullscreen, among others.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void play();

    void pause();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    enum ErrorReason {
        /**
         * Only UNKNOWN. The library lists many reasons, such as NOT_PLAYABLE and NETWORK_ERROR.
         */
        UNKNOWN
    }
}
