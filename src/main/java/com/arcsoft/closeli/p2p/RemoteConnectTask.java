/*
 * Reads one command that a peer pushes over an incoming P2P connection and forwards it to the
 * message listeners. start() runs process() on its own thread. process() reads a four-byte command
 * header, reads a payload of the size that command needs and parses it with ConfigMessage, then
 * passes a CameraMessageInfo of source id, command and value to every listener registered with
 * P2pManager. command and value are kept in fields so the notification step can use whatever the
 * reading step got.
 */
package com.arcsoft.closeli.p2p;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraMessageInfo;
import com.arcsoft.closeli.p2p.OnCameraMessageListener.MessageType;
import com.arcsoft.closeli.p2p.PeerMessage.UserCmd;
import com.arcsoft.closeli.utils.ByteUtils;
import com.arcsoft.p2p.P2PWrapper;

class RemoteConnectTask {
    private String srcId;
    private int command;
    private Object value;
    private long sessionId;

    public RemoteConnectTask(String sourceId, long session) {
        super();
        this.srcId = sourceId;
        this.sessionId = session;
    }

    /**
     * Each call starts a new thread, so calling start() twice would read from the same session
     * twice.
     */
    public void start() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                process();
            }
        }, "ProcessRemoteConnectThread");
        t.start();
    }

    private void process() {
        Log.d("ProcessRemoteConnectTask", String.format("doInBackground, srcId=[%s]", srcId));
        P2PWrapper p2pWrapper = P2pManager.getInstance().getP2pWrapper();
        try {
            // Asks for four header bytes with a timeout argument of 30000. A null return is only
            // logged, and listeners are then still told with command 0 and value null.
            byte[] bytes = p2pWrapper.RecvData(sessionId, 4, 30000);
            if (bytes == null) {
                Log.w("ProcessRemoteConnectTask", "can not recv data");
            } else {
                // A short header returns before any listener is notified. This is the only path
                // that skips the notification.
                if (bytes.length < 4) {
                    Log.w("ProcessRemoteConnectTask", "received invalid length data: " + bytes.length);
                    return;
                }
                // command is set before the payload read, so if the payload read fails, listeners
                // still receive this command with a null value.
                command = (int) ByteUtils.fourBytesToLong(bytes);
                if (command == UserCmd.CMD_PushStubStatus) {
                    Log.d("ProcessRemoteConnectTask", "push stub status command");
                    byte[] temp = new byte[4];
                    // The stub status payload is four bytes, and value is set only when
                    // RecvDataWithBuf reports success.
                    if (p2pWrapper.RecvDataWithBuf(sessionId, temp, temp.length, 30000)) {
                        ConfigMessage.PushStubStatus status = new ConfigMessage.PushStubStatus();
                        status.parse(temp);
                        value = status.getStatus();
                        Log.d("ProcessRemoteConnectTask", "Stub status: " + value);
                    }
                } else if (command == UserCmd.CMD_PushIPCameraTime) {
                    Log.d("ProcessRemoteConnectTask", "push camera time command");
                    // The camera time payload is eight bytes and is stored as the parsed
                    // timestamp.
                    byte[] temp = new byte[8];
                    if (p2pWrapper.RecvDataWithBuf(sessionId, temp, temp.length, 30000)) {
                        ConfigMessage.PushCameraTime cameraTime = new ConfigMessage.PushCameraTime();
                        cameraTime.parse(temp);
                        value = cameraTime.getTimestamp();
                        Log.d("ProcessRemoteConnectTask", "camera time: " + value);
                    }
                } else if (command == UserCmd.CMD_CameraUploadStatus) {
                    Log.d("ProcessRemoteConnectTask", "camera update status command");
                } else {
                    Log.w("ProcessRemoteConnectTask", "unknown command: " + command);
                }
            }
        } catch (Exception e) {
            Log.info("ProcessRemoteConnectTask", e, "process remove connect error");
        }

        if (P2pManager.getInstance().getMessageListener() != null) {
            OnCameraMessageListener[] listener = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
            P2pManager.getInstance().getMessageListener().toArray(listener);

            for (OnCameraMessageListener l : listener) {
                // Each listener is wrapped in its own try, so one throwing listener does not stop
                // the rest from being notified.
                try {
                    if (l != null) {
                        l.onCameraMessage(MessageType.CameraMessage, new CameraMessageInfo(srcId, command, value));
                    }
                } catch (Exception e) {
                    Log.info("ProcessRemoteConnectTask", e, "invoke listener occur unexpected error");
                }
            }
            listener = null;
        }
    }
}
