package com.arcsoft.MediaPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.arcsoft.world.Camera;
import com.arcsoft.world.Cloud;
import com.arcsoft.world.Media;
import com.arcsoft.world.Net;
import com.arcsoft.world.Recordings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the renderer: it draws no video but plays the simulated camera's frames. A P2P live
 * URL plays while the camera is reachable over the app's P2P node; a signed cloud URL plays the
 * recorded ranges of its timeline and ends; relay URLs carry the refused handle 0 and fail. Frames
 * go to the muxer named in the URL.
 */
public class CameraPlayer extends ArcMediaPlayer {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String url;
    private long[] timeline;
    private long muxer;
    private Camera camera;
    private volatile boolean playing;
    private volatile boolean paused;
    private volatile int frameColor;
    private volatile int position;
    private int fps = 15;
    private Thread thread;

    public void setConfigFile(Context context, String file) {
    }

    public void setBenchmark(int benchmark) {
    }

    public void setLogLevel(int level) {
    }

    public void setDisplayRate(int fps) {
        this.fps = Math.max(1, fps);
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setAudioStreamType(int type) {
    }

    public void setVolume(float left, float right) {
    }

    public void setScreenOnWhilePlaying(boolean on) {
    }

    public void setHardwareMode(boolean hardware) {
    }

    public void setConfig(int key, int value) {
    }

    public void setTimelineList(long[] timeline) {
        this.timeline = timeline;
    }

    /** A muxer may be named after ";muxhandle=" at the end of the URL. */
    public void setDataSource(String source) {
        int mux = source.indexOf(";muxhandle=");
        url = mux < 0 ? source : source.substring(0, mux);
        muxer = mux < 0 ? 0 : Long.parseLong(source.substring(mux + ";muxhandle=".length()));
    }

    /** Opens the source on another thread; prepared or an error follows on the main looper. */
    public void prepareAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int error = open();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != 0) {
                            if (errorListener != null) {
                                errorListener.onError(CameraPlayer.this, 1, error);
                            }
                            return;
                        }
                        if (preparedListener != null) {
                            preparedListener.onPrepared(CameraPlayer.this);
                        }
                        if (videoSizeListener != null) {
                            videoSizeListener.onVideoSizeChanged(CameraPlayer.this, WIDTH, HEIGHT);
                        }
                    }
                });
            }
        }, "StandInRendererOpen").start();
    }

    /** Finds the camera a source plays; answers 0 or why it cannot be played. */
    private int open() {
        if (url.startsWith("rtpliveview://")) {
            String[] fields = url.substring("rtpliveview://".length()).split("&");
            Net.Node node = fields.length < 3 ? null : Net.node(Long.parseLong(fields[2]));
            Camera c = Net.camera(fields[0]);
            if (node == null || !Net.reaches(node, c, fields[0])) {
                return -2;
            }
            camera = c;
            return 0;
        }
        if (url.startsWith("ipcamera://") && url.contains("/section/download?")) {
            Uri uri = Uri.parse(url);
            String token = uri.getQueryParameter("token");
            String device = uri.getQueryParameter("device_id");
            String query = "channel_id=" + uri.getQueryParameter("channel_id") + "&client_id="
                    + uri.getQueryParameter("client_id") + "&device_id=" + device + "&token=" + token;
            Cloud.Account account = Cloud.byToken(token);
            Camera c = Cloud.camera(device);
            if (!md5(Cloud.secret + "&" + query).equals(uri.getQueryParameter("sig"))) {
                return -3;
            }
            if (c == null || !c.mayView(account) || c.serviceStatus <= 0 || timeline == null || timeline.length < 2) {
                return -4;
            }
            for (int i = 0; i + 1 < timeline.length; i += 2) {
                if (!Recordings.covered(c, Long.parseLong(uri.getQueryParameter("channel_id")), timeline[i], timeline[i + 1])) {
                    return -5;
                }
            }
            camera = c;
            return 0;
        }
        return -1;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }

    /** Plays: a live source until stopped, a timeline through its ranges and then completes. */
    public void start() {
        paused = false;
        if (playing || camera == null) {
            return;
        }
        playing = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "StandInRenderer");
        thread.start();
    }

    private void play() {
        long frameMs = 1000 / fps;
        long length = 0;
        if (timeline != null && url.startsWith("ipcamera://")) {
            for (int i = 0; i + 1 < timeline.length; i += 2) {
                length += Math.max(0, timeline[i + 1] - timeline[i]);
            }
        }
        boolean first = true;
        while (playing) {
            if (!paused) {
                frameColor = camera.frameColor();
                if (muxer != 0) {
                    Media.feed(muxer, camera.picture());
                }
                if (first) {
                    first = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (infoListener != null) {
                                infoListener.onInfo(CameraPlayer.this, 900, 0);
                            }
                        }
                    });
                }
                position += length > 0 ? Recordings.PLAYBACK_SPEED * frameMs : frameMs;
                if (length > 0 && position >= length) {
                    playing = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (completionListener != null) {
                                completionListener.onCompletion(CameraPlayer.this);
                            }
                        }
                    });
                    return;
                }
            }
            try {
                Thread.sleep(frameMs);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        playing = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void reset() {
        stop();
        position = 0;
    }

    public void release() {
        reset();
        camera = null;
    }

    public void seekTo(int position) {
        this.position = position;
    }

    /** The frame on screen; null before the first one. */
    public Bitmap captureFrame(int format) {
        if (frameColor == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(frameColor);
        return bitmap;
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return -1;
    }

    public int getAspectRatio() {
        return 2;
    }

    @Override
    public int getVideoWidth() {
        return WIDTH;
    }

    @Override
    public int getVideoHeight() {
        return HEIGHT;
    }

    public boolean isP2PConnected() {
        return camera != null && url.startsWith("rtpliveview://");
    }
}
