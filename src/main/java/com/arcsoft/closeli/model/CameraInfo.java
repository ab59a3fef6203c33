/*
 * Models one camera as reported by the cloud and adds device actions on it. parse(DeviceInfo)
 * builds an instance from a cloud record by decoding the thumbnail list, a bracket-quoted comment
 * read as JSON, the matching relay entry and the JSON settings. parse(CameraInfo) later refreshes
 * an existing instance from another one with the same srcId. Getters apply defaults at read time,
 * such as the relay port fallback. Update, power-off and reboot requests go through
 * XmppMessageManager keyed by srcId, and online status combines the cloud flag with P2pManager.
 */
package com.arcsoft.closeli.model;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.CameraModel;
import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.xmpp.XmppDef;
import com.arcsoft.closeli.xmpp.XmppMessageManager;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;
import com.arcsoft.closeli.xmpp.XmppUpdateRequest;
import com.arcsoft.esd.DeviceInfo;
import com.arcsoft.esd.LECAM_RelayIPInfo;

import java.util.TimeZone;

import org.json.JSONObject;

public class CameraInfo extends ICameraInfo {
    private String did;
    private String thumbnailUrl = "";
    private int feature = 0;
    private String hwDid;
    private String modelId;
    /**
     * Stays -1 until a cloud record supplies a service id.
     */
    private int serviceId = -1;
    private String serviceName = "";
    private int serviceStatus = 0;
    private int serviceDays = 0;
    private int limit = 0;
    private String timeZone;
    private String region;
    private String relayServerHost;
    /**
     * Kept as text and parsed on each read by getRelayServerPort.
     */
    private String relayServerPort;
    /**
     * isPrivateShare compares this with 3; it stays -1 until parsed.
     */
    private int shareStatus = -1;
    private boolean shutterOn = true;
    private int audioFormat = 1;
    private String modelName;
    /**
     * Set only through setCameraUpdateInfo or a refresh; while it is null, getUpdateType reports
     * Unknown.
     */
    private CameraUpdateInfo cameraUpdateInfo;

    /**
     * Returns null for a null record, and an empty device id makes the constructor throw
     * NullPointerException. Each optional section (thumbnail, comment, relay list, settings) is
     * skipped when absent. The comment and settings sections catch their own parse errors, so a
     * bad one leaves its fields at their defaults.
     */
    public static CameraInfo parse(DeviceInfo device) {
        if (device == null) {
            return null;
        }
        CameraInfo cameraInfo = new CameraInfo(device.sDeviceID);
        // Sets the id again through setSrcId so an 18-character id gets its normalized casing; the
        // constructor stored it raw.
        cameraInfo.setSrcId(device.sDeviceID);
        cameraInfo.setName(device.sDeviceName);
        cameraInfo.setDid(device.sDid);
        // A status of 0 is stored as 1, which isScheduleOn treats as on.
        cameraInfo.setDeviceStatus(device.iDeviceStatus == 0 ? 1 : device.iDeviceStatus);
        cameraInfo.setLimit(device.iLimit);
        cameraInfo.setServiceId(device.iServiceID);
        cameraInfo.setServiceName(device.sServiceName);
        cameraInfo.setServiceDays(device.iDVRDays);
        cameraInfo.setServiceStatus(device.iStatus);
        cameraInfo.setTimeZone(device.sTimeZone);
        cameraInfo.setRegion(device.sRegion);
        // Only the word available, in any case, counts as online; null or any other text means
        // offline.
        cameraInfo.setOnline("available".equalsIgnoreCase(device.sOnlineStatus));
        cameraInfo.setModelId(device.sModelId);
        cameraInfo.setShareId(device.sShareId);
        cameraInfo.setShareStatus(device.iShareStatus);
        if (!TextUtils.isEmpty(device.sThumbnailUrlList)) {
            // Splitting on http gives more than two pieces only when the text holds http at least
            // twice. For two URLs the pieces are an empty string, the rest of the first URL up to
            // the second http, and the rest of the second. The first URL is then rebuilt as http
            // plus everything up to the next http, including any separator. A single URL splits
            // into two pieces and is kept whole.
            if (device.sThumbnailUrlList.split("http").length > 2) {
                String param = "http" + device.sThumbnailUrlList.split("http")[1];
                cameraInfo.setThumbnailUrl(param);
            } else {
                cameraInfo.setThumbnailUrl(device.sThumbnailUrlList);
            }
        }
        if (!TextUtils.isEmpty(device.sComment)) {
            try {
                // Turns square brackets into braces and single quotes into double quotes so the
                // comment parses as a JSON object; for example ['FEATURE':16] becomes
                // {"FEATURE":16}.
                String comment = device.sComment.replace('[', '{').replace(']', '}').replace('\'', '"');
                JSONObject json = new JSONObject(comment);
                // Missing keys leave feature at 0 and set the hardware id and model name to empty
                // strings.
                cameraInfo.setFeature(json.optInt("FEATURE", 0));
                cameraInfo.setHwDid(json.optString("HWDID"));
                cameraInfo.setModelName(json.optString("HW"));
            } catch (Exception e) {
                Log.info("CameraInfo", e, "CameraInfo parse e1");
            }
        }
        if (device.cRelayIPList != null) {
            for (LECAM_RelayIPInfo relayIPInfo : device.cRelayIPList) {
                // Takes the first entry whose channel name matches the full-relay channel,
                // ignoring case. With no match, host and port stay unset and their getters return
                // defaults.
                if (ServerConfig.getFullRelayChannel().equalsIgnoreCase(relayIPInfo.channelName)) {
                    cameraInfo.setRelayServerHost(relayIPInfo.relayHost);
                    cameraInfo.setRelayServerPort(relayIPInfo.relayPort);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(device.sSettingValues)) {
            try {
                JSONObject json = new JSONObject(device.sSettingValues);
                String value = json.optString("mechicalShutter");
                // A missing or empty mechicalShutter key counts as on. Any other value except On,
                // in any case, means off.
                cameraInfo.setShutterOn(TextUtils.isEmpty(value) || "On".equalsIgnoreCase(value));
            } catch (Exception e) {
                Log.info("CameraInfo", e, "CameraInfo parse e2");
            }
            // Parses the settings again inside its own try, so this step's failure is logged apart
            // from the shutter step.
            try {
                JSONObject json = new JSONObject(device.sSettingValues);
                String value = json.optString("description");
                if (!TextUtils.isEmpty(value)) {
                    // "description" is a comma-separated list of key=value pairs
                    String [] items = value.split(",");
                    for (String item : items) {
                        try {
                            if (!TextUtils.isEmpty(item)) {
                                String [] sub = item.split("=");
                                // Only items with exactly one equals sign and the key audio are
                                // used, so audio=2 sets format 2 while audio=2=3 is ignored. If
                                // several items match, the last one wins.
                                if (sub.length == 2 && "audio".equalsIgnoreCase(sub[0])) {
                                    cameraInfo.setAudioFormat(Integer.parseInt(sub[1]));
                                }
                            }
                        } catch (Exception e) {
                            Log.info("CameraInfo", e, value);
                        }
                    }
                }
            } catch (Exception e) {
                Log.info("CameraInfo", e, "CameraInfo parse e3");
            }
        }
        return cameraInfo;
    }

    /**
     * Rejects null or empty ids with NullPointerException, so every instance has a srcId. The id
     * is stored without the casing normalization that setSrcId applies.
     */
    public CameraInfo(String srcId) {
        if (TextUtils.isEmpty(srcId)) {
            throw new NullPointerException("srcId can not be empty.");
        }
        this.srcId = srcId;
    }

    /**
     * Copies every field from another instance of the same camera, matched by srcId ignoring case,
     * and returns true. Otherwise it returns false and changes nothing. The update info is
     * replaced only when the other instance has one, so existing update data survives a refresh
     * that lacks it.
     */
    public boolean parse(CameraInfo info) {
        if (info == null || !info.getSrcId().equalsIgnoreCase(getSrcId())) {
            return false;
        }
        setName(info.name);
        setDid(info.did);
        setDeviceStatus(info.deviceStatus);
        setLimit(info.limit);
        setServiceId(info.serviceId);
        setServiceName(info.serviceName);
        setServiceStatus(info.serviceStatus);
        setServiceDays(info.serviceDays);
        setTimeZone(info.timeZone);
        setRegion(info.region);
        setOnline(info.online);
        setThumbnailUrl(info.thumbnailUrl);
        setFeature(info.feature);
        setHwDid(info.hwDid);
        setRelayServerHost(info.relayServerHost);
        setRelayServerPort(info.relayServerPort);
        setShutterOn(info.shutterOn);
        setModelId(info.modelId);
        setShareId(info.shareId);
        setShareStatus(info.shareStatus);
        setModelName(info.modelName);
        setAudioFormat(info.audioFormat);
        if (info.cameraUpdateInfo != null) {
            setCameraUpdateInfo(info.cameraUpdateInfo);
        }
        return true;
    }

    public void setDid(String newDid) {
        did = newDid;
    }

    public String getDid() {
        return did;
    }

    @Override
    public boolean isOnline() {
        // The camera counts as online when the cloud flag says so or when P2pManager reports it
        // reachable.
        return super.isOnline() || P2pManager.isCameraOnline(srcId);
    }

    public String getThumbnailURL() {
        return thumbnailUrl;
    }

    private void setThumbnailUrl(String paramString) {
        thumbnailUrl = paramString;
    }

    @Override
    public boolean equals(Object paramObject) {
        if (!(getClass().isInstance(paramObject))) {
            return false;
        }
        return srcId.equals(((CameraInfo)paramObject).srcId);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    private void setServiceName(String paramString) {
        serviceName = paramString;
    }

    private void setServiceStatus(int paramInt) {
        serviceStatus = paramInt;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    private void setServiceDays(int paramInt) {
        serviceDays = paramInt;
    }

    public int getServiceDays() {
        return serviceDays;
    }

    public void setRelayServerHost(String paramString) {
        relayServerHost = paramString;
    }

    public String getRelayServerHost() {
        return !TextUtils.isEmpty(relayServerHost) ? relayServerHost : "";
    }

    public void setRelayServerPort(String paramInt) {
        relayServerPort = paramInt;
    }

    /**
     * Falls back to 50921 when the port is empty, not a number or not positive. For example "0"
     * and "abc" give 50921, and "8000" gives 8000.
     */
    public int getRelayServerPort() {
        if (TextUtils.isEmpty(relayServerPort)) {
            return 50921;
        }
        try {
            int num = Integer.parseInt(relayServerPort);
            if (num <= 0) {
                return 50921;
            }
            return num;
        } catch (Exception e) {
            Log.info("CameraInfo", e, "getRelayServerPort");
        }
        return 50921;
    }

    private void setFeature(int feature) {
        this.feature = feature;
    }

    public boolean isSupportPtz() {
        // True only when bit 0x10 of feature is set and no bit above the low 16 is set. For
        // example 16 gives 0xffff and true, and 0 gives 0xffef and false.
        return (feature | 0xffef) == 65535;
    }

    private void setHwDid(String hwDid) {
        this.hwDid = hwDid;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    private void setModelId(String modelId) {
        this.modelId = modelId;
    }

    private String getModelId() {
        return modelId;
    }

    private void setLimit(int limit) {
        this.limit = limit;
    }

    private void setShareStatus(int paramInt) {
        shareStatus = paramInt;
    }

    public boolean isPrivateShare() {
        return shareStatus == 3;
    }

    /**
     * Full relay is allowed when any one of these holds: a positive service status, the fixed demo
     * model id, a private share, or a server type of CMCC or CMCCSTG.
     */
    public boolean allowFullRelay() {
        return (this.serviceStatus > 0 || "uclouddemo_001".equalsIgnoreCase(getModelId()) || isPrivateShare() || ServerConfig.getServer() == ServerConfig.ServerType.CMCC || ServerConfig.getServer() == ServerConfig.ServerType.CMCCSTG);
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String paramString) {
        if (TextUtils.isEmpty(paramString) || paramString.startsWith("http")) {
            region = paramString;
        } else {
            region = "https://" + paramString;
        }
    }

    /**
     * Converts the stored zone text through TimeZoneUtils. An empty result falls back to the
     * device's default zone.
     */
    public TimeZone getTimeZone(Context context) {
        String timeZone = TimeZoneUtils.splitTimezoneContinentPlace(context, getTimeZone());
        if (!TextUtils.isEmpty(timeZone)) {
            return TimeZone.getTimeZone(timeZone);
        }
        return TimeZone.getDefault();
    }

    public boolean isShutterOn() {
        return shutterOn;
    }

    public void setShutterOn(boolean shutterOn) {
        this.shutterOn = shutterOn;
    }

    private void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    private void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Null or empty names are returned unchanged, so CameraModel receives them as they are.
     */
    private String getTrimmedModelName() {
        if (!TextUtils.isEmpty(modelName)) {
            return modelName.trim();
        }
        return modelName;
    }

    public int getCameraModel() {
        return CameraModel.modelTypeToId(getTrimmedModelName());
    }

    public void setCameraUpdateInfo(CameraUpdateInfo cameraUpdateInfo) {
        this.cameraUpdateInfo = cameraUpdateInfo;
    }

    /**
     * Returns NO_UPDATE_INFO when no update info is stored and NO_AVAILABLE_UPDATE when the check
     * found none. For Available or ForceUpdate it sends an XMPP update request with the stored
     * URL, URL type and checksum, then returns the response code.
     */
    public int startCameraUpdate(int timeout) {
        CameraUpdateInfo.UpdateType updateType = getUpdateType();
        if (updateType == CameraUpdateInfo.UpdateType.Unknown) {
            return ErrorDef.NO_UPDATE_INFO;
        } else if (updateType == CameraUpdateInfo.UpdateType.NotAvailable) {
            return ErrorDef.NO_AVAILABLE_UPDATE;
        }
        XmppUpdateRequest request = new XmppUpdateRequest(cameraUpdateInfo.getUpdateUrl(), cameraUpdateInfo.getUrlType(), cameraUpdateInfo.getChecksum());
        request.setTimeout(timeout);
        return XmppMessageManager.sendXmppMessage(srcId, request).getResponse();
    }

    public CameraUpdateInfo.UpdateType getUpdateType() {
        if (this.cameraUpdateInfo != null) {
            return this.cameraUpdateInfo.getUpdateType();
        }
        return CameraUpdateInfo.UpdateType.Unknown;
    }

    public int powerOffCamera() {
        // Checks only P2P reachability, not the cloud online flag that isOnline also considers.
        if (!P2pManager.isCameraOnline(this.srcId)) {
            return ErrorDef.CAMERA_OFFLINE;
        }
        XmppSettingsRequest request = new XmppSettingsRequest(
                XmppDef.Request_PowerOff, 1, 0);
        request.setTimeout(30000);
        return XmppMessageManager.sendXmppMessage(this.srcId, request).getResponse();
    }

    /**
     * Unlike powerOffCamera, this also requires a logged-in cloud session before it checks P2P
     * reachability.
     */
    public int reboot() {
        if (!CloudManager.getInstance().isLoggedIn()) {
            return ErrorDef.NOT_LOGIN;
        }
        if (!P2pManager.isCameraOnline(this.srcId)) {
            return ErrorDef.CAMERA_OFFLINE;
        }
        XmppSettingsRequest request = new XmppSettingsRequest(
                XmppDef.Request_DoRebootDevice, -1, true);
        request.setTimeout(30000);
        return XmppMessageManager.sendXmppMessage(this.srcId, request).getResponse();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CameraInfo[");
        sb.append("Name:");
        sb.append(name);
        sb.append(", SrcId:");
        sb.append(srcId);
        sb.append(", Model:");
        // The model is shown as the numeric id from CameraModel, not as the raw model name.
        sb.append(getCameraModel());
        sb.append("]");
        return sb.toString();
    }
}
