/*
 * Wraps one camera's live stream behind a buffer proxy chosen at construction. When the camera
 * does not allow full relay it goes through P2P and listens for camera messages; otherwise it uses
 * a TCP proxy, optionally the multi-channel one. Construction starts live preview at once. Callers
 * then read the play URL and camera time and start or stop two-way audio, and must end with
 * uninit, which stops preview, closes the proxy and drops the P2P listener. Native buffer
 * callbacks update the audio talk status and forward peer messages to the one registered
 * FullRelayProxyCallback.
 */
package com.arcsoft.closeli.fullrelay;

import android.content.Context;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.CameraMessageInfo;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.p2p.PeerMessage;
import com.arcsoft.closeli.utils.DirectoryUtils;
import com.arcsoft.fullrelayjni.TCPBufferCallback;

public class FullRelayProxy {
    private AudioTalker audioTalker;
    private TcpBufferManager.ITcpBufferWrapper tcpBufferProxy;
    private CameraInfo cameraInfo;

    /**
     * Starts at 0, which equals AudioTalkStatus_Connecting, so the status reported by the first
     * startAudioTalker reads as connecting; HandleTCPBufferCB later overwrites it with whatever
     * type the native side sends.
     */
    private int audioTalkStatus = 0;

    public interface FullRelayProxyCallback {

        /**
         * MessageType values are the types passed to onMessage from HandleTCPBufferCBType, whose
         * length argument arrives as the message.
         */
        int MessageType_LowDownstream = 2;// 网络太差，下行码率太低；
        int MessageType_LowUpstream = 3;// 网络太差，上行码率太低；

        int MessageType_SDCard_Playback_Busy = 12;
        int MessageType_Timeline_Starttime = 13;
        int MessageType_SDCard_Plug = 14;

        int AudioTalkStatus_Connecting = 0;
        int AudioTalkStatus_Idle = 1;
        int AudioTalkStatus_Busy = 2;

        /**
         * 对端传来的信息;
         */
        void onMessage(int type, int message);

        void onAudioTalkStatusChanged(int status);
    }

    /**
     * Written only by CMD_PushIPCameraTime camera messages and read by getCameraRealTime only on
     * the P2P path.
     */
    private long playbackStartTime = 0;
    private boolean viaP2p = false;

    public FullRelayProxy(Context context, CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // Fixed here and never changed, so the time source and the proxy kind stay the same for
        // the object's whole life.
        this.viaP2p = !this.cameraInfo.allowFullRelay();
        Log.d("FULLRELAYPROXY", String.format("Create full relay proxy, srcId=[%s], id=[%s], p2p=[%s]",
                this.cameraInfo.getSrcId(), this.cameraInfo.getServiceStatus(), this.viaP2p));
        if (this.viaP2p) {
            // The message listener is added only on the P2P branch, while uninit removes it on
            // both paths.
            P2pManager.getInstance().addMessageListener(this.cameraMessageListener);
            this.tcpBufferProxy = TcpBufferManager.getP2pProxy(context, this.cameraInfo, true);
        } else {
            this.tcpBufferProxy = TcpBufferManager.getTcpProxy(context, cameraInfo);
        }
        // Preview starts immediately, so a constructed instance holds an open stream until uninit.
        tcpBufferProxy.startLivePreview();
    }

    /**
     * Same as the two-argument constructor except that useMultiChannels selects the multi-channel
     * TCP proxy; the flag has no effect on the P2P branch.
     */
    public FullRelayProxy(Context context, CameraInfo cameraInfo, boolean useMultiChannels) {
        this.cameraInfo = cameraInfo;
        this.viaP2p = !this.cameraInfo.allowFullRelay();
        Log.d("FULLRELAYPROXY", String.format("Create full relay proxy, srcId=[%s], id=[%s], p2p=[%s]",
                this.cameraInfo.getSrcId(), this.cameraInfo.getServiceStatus(), this.viaP2p));
        if (this.viaP2p) {
            P2pManager.getInstance().addMessageListener(this.cameraMessageListener);
            this.tcpBufferProxy = TcpBufferManager.getP2pProxy(context, this.cameraInfo, true);
        } else {
            if (useMultiChannels) {
                this.tcpBufferProxy = TcpBufferManager.getTcpProxyForMultiChannels(context, cameraInfo);
            } else {
                this.tcpBufferProxy = TcpBufferManager.getTcpProxy(context, cameraInfo);
            }
        }
        tcpBufferProxy.startLivePreview();
    }

    /**
     * Valid only between construction and uninit, because uninit sets the proxy to null.
     */
    public String formatPlayUrl() {
        return tcpBufferProxy.formatPlayUrl();
    }

    /**
     * On P2P this is 0 until a CMD_PushIPCameraTime message arrives. On TCP it is -1 once uninit
     * has cleared the buffer.
     */
    public long getCameraRealTime() {
        if (this.viaP2p) {
            return this.playbackStartTime;
        } else {
            return this.tcpBufferProxy == null ? -1 : this.tcpBufferProxy.getCameraRealTime();
        }
    }

    public boolean isViaP2p() {
        return this.viaP2p;
    }

    /**
     * The AudioTalker is created and initialised once, then reused: later calls only start it
     * again until uninit releases it.
     */
    public void startAudioTalker() {
        Log.d("FULLRELAYPROXY", "startAudioTalker enter");
        if (this.tcpBufferProxy != null) {
            if (audioTalker == null) {
                audioTalker = new AudioTalker();
                // The file name is appended by plain string concatenation, with no separator
                // added.
                String audioLibFilePath = DirectoryUtils.getAppFilesDir() + "ArcPlugin.ini";
                audioTalker.init(cameraInfo, audioLibFilePath);
            }
            audioTalker.start();

            Log.d("FULLRELAYPROXY", "add audio buffer");
            if (null != callback) {
                // Reports the last known status before the native layer answers, which is
                // Connecting (0) on first use.
                callback.onAudioTalkStatusChanged(audioTalkStatus);
            }
            // The native callback is registered here as well, so status updates reach this object
            // even if setCallback was never called.
            this.tcpBufferProxy.SetTCPBufferCB(tcpBufferCallback);
            // Hands the talker's native handle to the proxy so outgoing audio flows into the
            // stream.
            tcpBufferProxy.addAudioBuf(audioTalker.getHandle());
        } else {
            Log.d("FULLRELAYPROXY", "mTcpBufferProxy == null, please init first");
        }
        Log.d("FULLRELAYPROXY", "startAudioTalker leave");
    }

    /**
     * Keeps the AudioTalker object so a later start can reuse it; if audio was never started this
     * only logs.
     */
    public void stopAudioTalker() {
        Log.d("FULLRELAYPROXY", "stopAudioTalker enter");
        if (audioTalker != null) {
            // The audio buffer is detached from the proxy before the talker stops, so this must
            // run while the proxy is still set.
            tcpBufferProxy.removeAudioBuf();
            audioTalker.stop();
            Log.d("FULLRELAYPROXY", "mAudioTalker stopped");
        } else {
            Log.d("FULLRELAYPROXY", "mAudioTalker == null");
        }
        Log.d("FULLRELAYPROXY", "stopAudioTalker leave");
    }

    public long getAudioTalkerDecibel() {
        // Returns 0 before the first startAudioTalker and after uninit.
        return this.audioTalker == null ? 0 : audioTalker.getDecibel();
    }

    /**
     * Call once, last: it releases the talker and then nulls the proxy, after which every method
     * that delegates to the proxy throws NullPointerException.
     */
    public void uninit() {
        Log.d("FULLRELAYPROXY", "uninit enter");
        P2pManager.getInstance().removeMessageListener(this.cameraMessageListener);

        // Runs before the proxy is cleared, because stopAudioTalker calls removeAudioBuf on it.
        stopAudioTalker();

        if (audioTalker != null) {
            audioTalker.uninit();
            audioTalker = null;
        }

        tcpBufferProxy.stopLivePreview();
        tcpBufferProxy.close(false);
        tcpBufferProxy = null;

        Log.d("FULLRELAYPROXY", "uninit leave");
    }

    /**
     * Holds a single listener; setting a new one replaces the old.
     */
    private FullRelayProxyCallback callback;

    public void setCallback(FullRelayProxyCallback callback) {
        // Passing the current callback again is a no-op; a different one also re-registers the
        // native callback on the proxy, so this needs the proxy and must come before uninit.
        if (this.callback == callback) {
            return;
        }
        this.callback = callback;
        this.tcpBufferProxy.SetTCPBufferCB(this.tcpBufferCallback);
    }

    public void removeCallback() {
        // Clears only the Java listener; the native callback stays registered and its events are
        // dropped.
        callback = null;
    }

    /**
     * Shared native callback, registered by both setCallback and startAudioTalker.
     */
    private TCPBufferCallback tcpBufferCallback = new TCPBufferCallback() {

        @Override
        public void HandleTCPBufferCB(int nType, String deviceSrcId) {
            Log.d("FULLRELAYPROXY", "HandleTCPBufferCB result: " + nType);
            // Any value the native side sends is stored unchecked as the audio talk status.
            audioTalkStatus = nType;
            if (null != callback) {
                callback.onAudioTalkStatusChanged(audioTalkStatus);
            }
        }

        @Override
        public void HandleTCPBufferCBUserData(int nType, long userData) {
            Log.d("FULLRELAYPROXY",
                    String.format("HandleTCPBufferCBUserData, type=[%s], code=[%s] ", nType, userData));
        }

        @Override
        public void HandleTCPBufferCBCommon(String deviceSrcId) {
            Log.d("FULLRELAYPROXY", String.format("HandleTCPBufferCBCommon, type=[%s]", deviceSrcId));
        }

        @Override
        public void HandleTCPBufferCBType(int nType, int length, String deviceSrcId) {
            Log.d("FULLRELAYPROXY", String.format("HandleTCPBufferCBTypeUserData, type=[%s], code=[%s], srcId=[%s]",
                    nType, length, deviceSrcId));
            if (null != callback) {
                // Forwards the raw pair, e.g. type 12 arrives as MessageType_SDCard_Playback_Busy
                // with length as the message value.
                callback.onMessage(nType, length);
            }
        }
    };

    private OnCameraMessageListener cameraMessageListener = new OnCameraMessageListener() {
        @Override
        public void onCameraOnline(String srcId) {
        }

        @Override
        public void onCameraOffline(String srcId) {
        }

        @Override
        public void onCameraMessage(OnCameraMessageListener.MessageType messageType, Object data) {
            handleCameraMessage(messageType, data);
        }
    };

    private void handleCameraMessage(OnCameraMessageListener.MessageType messageType, Object data) {
        if (messageType == OnCameraMessageListener.MessageType.CameraMessage) {
            if (CameraMessageInfo.class.isInstance(data)) {
                CameraMessageInfo msg = (CameraMessageInfo) data;
                // Messages from other cameras are dropped; the source ids are compared ignoring
                // case, and a null message id also causes a return.
                if (!this.cameraInfo.getSrcId().equalsIgnoreCase(msg.getSrcId())) {
                    return;
                }

                if (msg.getType() == PeerMessage.UserCmd.CMD_PushIPCameraTime) {
                    try {
                        // The value goes through String.valueOf before parsing, so a value
                        // printing as "1500" yields 1500; an unparsable value leaves the previous
                        // time in place.
                        this.playbackStartTime = Long.parseLong(String.valueOf(msg.getValue()));
                    } catch (NumberFormatException e) {
                        Log.d("FULLRELAYPROXY",
                                String.format("Can not parse p2p start time: msg=[%s]", e.getMessage()));
                    }
                }
            }
        }
    }

}
