/*
 * Receives the native P2P layer's callbacks and turns them into updates of P2pManager's shared
 * camera lists and maps and into calls on the registered OnCameraMessageListener objects. Presence
 * events add a camera id to, or remove it from, the LAN list or the own or friend online map, and
 * then report it online or offline. Text messages are parsed as JSON and routed by their "action"
 * value to a handler that passes a MessageType and payload to every listener. Incoming remote
 * connections are handed to a RemoteConnectTask thread. Connection, room, file and data callbacks
 * do nothing here.
 */
package com.arcsoft.closeli.p2p;

import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraNotificationInfo;
import com.arcsoft.closeli.p2p.OnCameraMessageListener.MessageType;
import com.arcsoft.closeli.xmpp.ProcessXmppMessageTask;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.arcsoft.p2p.TransSessionEvent;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

/**
 * callback handle all p2p messages
 */
class P2pCallback implements P2PWrapperCallback {
    @Override
    public void CBHandleConnectionEvent(P2PWrapper wrapper, String full, int result) {
    }

    @Override
    public void CBHandleMUCEvent(P2PWrapper wrapper, String room, String from, String body, int event) {
    }

    @Override
    public TransSessionEvent CBHandleFileEvent(P2PWrapper wrapper, long id, String peerId, long fileSize, int event, String fileName, boolean incoming) {
        // Returns no session event for any file transfer.
        return null;
    }

    @Override
    public void CBHandleFriendEvent(P2PWrapper wrapper, String node, int event, String buf) {
        Log.d("P2PCALLBACK", String.format("CBHandleFriendEvent, email=[%s], event=[%s], msg=[%s]", node, event, buf));
        // auto accept friend requests
        wrapper.FriendAccept(node, true);
    }

    /**
     * Opens a background RemoteConnectTask for each incoming connection, so the callback thread
     * never blocks on reading the connection's data. Any exception is logged and dropped.
     */
    @Override
    public void CBHandleRemoteConnect(P2PWrapper wrapper, long pconn) {
        try {
            String full = wrapper.GetPeerId(pconn);
            // Peer ids shorter than 18 characters are logged and ignored, because the substring
            // below needs at least 18.
            if (full == null || full.length() < 18) {
                Log.d("P2PCALLBACK", "CBHandleRemoteConnect: fullPeerId=" + full);
                return;
            }

            // the source id is the last 18 characters of the full peer id
            String source = full.substring(full.length() - 18);
            // For example, a 25-character peer id yields its characters 7 through 24 as the
            // source.
            new RemoteConnectTask(source, pconn).start();
        } catch (Exception e) {
            Log.info("P2PCALLBACK", e, "CBHandleRemoteConnect occur unexpected error");
        }
    }

    @Override
    public void CBHandleRemoteData(P2PWrapper wrapper, long pconn, int size) {
        Log.d("P2PCALLBACK", String.format("CBHandleRemoteData: %s, %s", pconn, size));
    }

    /**
     * Ids starting with "CAMLS_" are routed to the LAN handler before the validity check, so they
     * are never tested by isValidFullResourceId. Other ids must pass that check to be tracked.
     */
    @Override
    public void CBHandleUserEvent(P2PWrapper wrapper, String full, int status) {
        if (full.startsWith("CAMLS_")) {
            handleLanUserEvent(wrapper, full, status);
            return;
        }

        Log.d("P2PCALLBACK", String.format("CBHandleUserEvent, full=[%s], status=[%s]", full, status));
        if (!P2pManager.isValidFullResourceId(full)) {
            return;
        }

        handleResourceUserEvent(wrapper, full, status);
    }

    /**
     * The full id itself is both the LAN list entry and the value passed to listeners. Status 17
     * adds the id and reports it online, status 16 removes it and reports it offline, and any
     * other status changes nothing.
     */
    private void handleLanUserEvent(P2PWrapper wrapper, String full, int status) {
        Log.d("P2PCALLBACK", String.format("CBHandleUserEvent in lan, full=[%s], status=[%s]", full, status));
        List<String> lanList = P2pManager.getInstance().getInLanCameraList();
        List<OnCameraMessageListener> listeners = P2pManager.getInstance().getMessageListener();
        if (status == 17) {
            // The containment check keeps each LAN id in the list once, but listeners are told the
            // camera is online even when it was already listed.
            if (lanList != null && !lanList.contains(full)) {
                lanList.add(full);
            }

            // Listeners are called from a snapshot array, and null entries are skipped.
            OnCameraMessageListener[] listener = new OnCameraMessageListener[listeners.size()];
            listeners.toArray(listener);

            for (OnCameraMessageListener l : listener) {
                if (l != null) {
                    l.onCameraOnline(full);
                }
            }
            listener = null;
        } else if (status == 16) {
            if (lanList != null) {
                lanList.remove(full);
            }

            OnCameraMessageListener[] listener = new OnCameraMessageListener[listeners.size()];
            listeners.toArray(listener);

            for (OnCameraMessageListener l : listener) {
                if (l != null) {
                    l.onCameraOffline(full);
                }
            }
            listener = null;
        }
    }

    /**
     * Presence for resource ids. A friend's camera goes to the friend map and friend listeners,
     * and any other camera goes to the own map and listeners, keyed by the id parsed from the full
     * id. Status 1 means online and every other status means offline.
     */
    private void handleResourceUserEvent(P2PWrapper wrapper, String full, int status) {
        boolean isFriend = P2pManager.isFriendFullResouceId(full);
        String resourceId = P2pManager.parseResourceId(full);
        ConcurrentMap<String, String> resouceMap = null;
        List<OnCameraMessageListener> listeners = null;
        if (isFriend) {
            resouceMap = P2pManager.getInstance().getFriendOnlineCameraMap();
            listeners = P2pManager.getInstance().getFriendMessageListeners();
        } else {
            resouceMap = P2pManager.getInstance().getOnlineCameraMap();
            listeners = P2pManager.getInstance().getMessageListener();
        }

        if (status == 1) {
            // A camera already in the map returns early, so listeners hear only real
            // offline-to-online changes. The full id is stored as the value.
            if (resouceMap.containsKey(resourceId)) {
                return;
            }
            resouceMap.put(resourceId, full);

            OnCameraMessageListener[] listener = new OnCameraMessageListener[listeners.size()];
            listeners.toArray(listener);

            for (OnCameraMessageListener l : listener) {
                if (l != null) {
                    l.onCameraOnline(resourceId);
                }
            }
            listener = null;
        } else {
            // Going offline for an id that is not in the map is ignored. This mirrors the online
            // check, so listeners hear each change once.
            if (!resouceMap.containsKey(resourceId)) {
                return;
            }

            resouceMap.remove(resourceId);
            OnCameraMessageListener[] listener = new OnCameraMessageListener[listeners.size()];
            listeners.toArray(listener);

            for (OnCameraMessageListener l : listener) {
                if (l != null) {
                    l.onCameraOffline(resourceId);
                }
            }
            listener = null;
        }
    }

    /**
     * The body must be a JSON object. The action is compared without regard to case, and optString
     * gives an empty string when the action is missing, so such a body falls through to the
     * "camera" msgCategory test. Parse errors and handler exceptions are logged and swallowed.
     */
    @Override
    public void CBHandleMessageEvent(P2PWrapper wrapper, String full, String body, boolean seen, int when) {
        Log.d("P2PCALLBACK", String.format("CBHandleMessageEvent: %s, %s", full, body));

        if (TextUtils.isEmpty(body)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(body);
            String action = object.optString("action");

            if ("insert".equalsIgnoreCase(action)) {
                handleInsertMessage(object, action);
            } else if ("insert_error".equalsIgnoreCase(action)) {
                handleInsertErrorMessage(object, action);
            } else if ("delete".equalsIgnoreCase(action)) {
                handleDeleteMessage(object, action);
            } else if ("changePassword".equalsIgnoreCase(action)) {
                handleChangePasswordMessage(object, action);
            } else if ("expired".equalsIgnoreCase(action)) {
                handleExpiredMessage(object, action);
            } else if ("upgrade".equalsIgnoreCase(action)) {
                handleUpgradeMessage(object, action);
            } else if ("upnsNoti".equalsIgnoreCase(action)) {
                handleNotificationMessage(object, action);
            } else if ("camera".equalsIgnoreCase(object.optString("msgCategory"))) {
                // Camera-category messages go unparsed to ProcessXmppMessageTask together with the
                // sender's full id.
                new ProcessXmppMessageTask(full, body).start();
            } else {
                Log.w("P2PCALLBACK", "CBHandleMessageEvent nonsupported action: " + action);
            }
        } catch (Exception e) {
            Log.info("P2PCALLBACK", e, "CBHandleMessageEvent occur unexpected exception");
        }
    }

    private void handleInsertMessage(JSONObject json, String action) {
        String did = json.optString("deviceid");
        Log.d("P2PCALLBACK", "CBHandleMessageEvent invoke callback for insert did: " + did);
        OnCameraMessageListener[] listener = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
        P2pManager.getInstance().getMessageListener().toArray(listener);

        for (OnCameraMessageListener l : listener) {
            if (l != null) {
                l.onCameraMessage(MessageType.AddNewCamera, did);
            }
        }
        listener = null;
    }

    /**
     * Listeners receive the whole JSON object. The error code is read only for the log.
     */
    private void handleInsertErrorMessage(JSONObject json, String action) {
        String errorCode = json.optString("errorcode");
        Log.d("P2PCALLBACK", "CBHandleMessageEvent invoke callback for add new camera error: " + errorCode);
        OnCameraMessageListener[] listener = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
        P2pManager.getInstance().getMessageListener().toArray(listener);

        for (OnCameraMessageListener l : listener) {
            if (l != null) {
                l.onCameraMessage(MessageType.AddNewCameraError, json);
            }
        }
        listener = null;
    }

    private void handleDeleteMessage(JSONObject json, String action) {
        String deviceId = json.optString("deviceid");
        Log.d("P2PCALLBACK", "CBHandleMessageEvent invoke callback for delete deviceId: " + deviceId);
        OnCameraMessageListener[] listener = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
        P2pManager.getInstance().getMessageListener().toArray(listener);

        for (OnCameraMessageListener l : listener) {
            if (l != null) {
                l.onCameraMessage(MessageType.DeleteCamera, deviceId);
            }
        }
        listener = null;
    }

    private void handleChangePasswordMessage(JSONObject json, String action) {
        Log.d("P2PCALLBACK", "CBHandleMessageEvent invoke callback for change password");
        OnCameraMessageListener[] listener = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
        P2pManager.getInstance().getMessageListener().toArray(listener);

        for (OnCameraMessageListener l : listener) {
            if (l != null) {
                l.onCameraMessage(MessageType.ChangePassword, null);
            }
        }
        listener = null;
    }

    private void handleExpiredMessage(JSONObject json, String action) {
        String did = json.optString("deviceid");
        Log.d("P2PCALLBACK", "CBHandleMessageEvent invoke callback for dvr expired: " + did);
        OnCameraMessageListener[] listener = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
        P2pManager.getInstance().getMessageListener().toArray(listener);

        for (OnCameraMessageListener l : listener) {
            if (l != null) {
                l.onCameraMessage(MessageType.CloseliServiceExpired, did);
            }
        }
        listener = null;
    }

    /**
     * The service id is read only for the log. Listeners receive just the device id.
     */
    private void handleUpgradeMessage(JSONObject json, String action) {
        String did = json.optString("deviceid");
        String serviceId = json.optString("serviceid");
        Log.d("P2PCALLBACK", String.format("CBHandleMessageEvent invoke callback for dvr upgrade: did=%s, serviceId=%s", did, serviceId));

        OnCameraMessageListener[] listener = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
        P2pManager.getInstance().getMessageListener().toArray(listener);

        for (OnCameraMessageListener l : listener) {
            if (l != null) {
                l.onCameraMessage(MessageType.CloseliServiceUpgraded, did);
            }
        }
        listener = null;
    }

    /**
     * The text is read from the "context" key and the id from "DeviceID", which is capitalised
     * unlike the "deviceid" key used by the other handlers.
     */
    private void handleNotificationMessage(JSONObject json, String action) {
        String content = json.optString("context");
        String srcId = json.optString("DeviceID");
        String title = json.optString("title");
        Log.d("P2PCALLBACK", String.format("Received notification: srcId=[%s], title=[%s], message=[%s]", srcId, title, content));

        CameraNotificationInfo info = new CameraNotificationInfo(srcId, title, content);
        OnCameraMessageListener[] listener = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
        P2pManager.getInstance().getMessageListener().toArray(listener);

        for (OnCameraMessageListener l : listener) {
            if (l != null) {
                l.onCameraMessage(MessageType.CameraNotification, info);
            }
        }
        listener = null;
    }
}
