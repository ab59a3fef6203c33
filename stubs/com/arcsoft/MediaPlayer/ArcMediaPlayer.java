package com.arcsoft.MediaPlayer;

/**
 * Stand-in for the renderer's media player base: its listener types. Events reach the listeners
 * on the main looper, as the real player posts them.
 */
public class ArcMediaPlayer {
    public interface OnCompletionListener {
        void onCompletion(ArcMediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(ArcMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(ArcMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(ArcMediaPlayer mp, int what, int extra);
    }

    public interface onMessageListener {
        boolean onMessage(ArcMediaPlayer mp, int messageinfo, int messagelevel);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(ArcMediaPlayer mp, int percent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(ArcMediaPlayer mp, int width, int height);
    }

    protected OnCompletionListener completionListener;
    protected OnPreparedListener preparedListener;
    protected OnErrorListener errorListener;
    protected OnInfoListener infoListener;
    protected onMessageListener messageListener;
    protected OnVideoSizeChangedListener videoSizeListener;

    public static String getVersion() {
        return "renderer-stand-in 1.0";
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnMessageListener(onMessageListener listener) {
        messageListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }
}
