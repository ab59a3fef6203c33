/*
 * Holds the fields common to camera entries: srcId, name, schedule status, online flag and share
 * id. CameraInfo extends it. The update and public-camera checks here always return false.
 */
package com.arcsoft.closeli.model;

import android.text.TextUtils;

public class ICameraInfo {
    protected String srcId;
    protected String name = "";
    protected int deviceStatus = 1;
    protected boolean online = true;
    protected String shareId;

    public void setSrcId(String newSrcId) {
        // An 18-character id keeps its first six characters and lowercases the rest, so
        // ABCDEFGHIJKLMNOPQR becomes ABCDEFghijklmnopqr. Ids of other lengths are stored
        // unchanged.
        if (!TextUtils.isEmpty(newSrcId) && newSrcId.length() == 18) {
            String prefix = newSrcId.substring(0, 6);
            String suffix = newSrcId.substring(6);
            newSrcId = prefix + suffix.toLowerCase();
        }
        srcId = newSrcId;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setName(String newName) {
        name = newName;
    }

    public String getName() {
        // A null or empty name is returned as a single space.
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return " ";
    }

    public void setDeviceStatus(int newDeviceStatus) {
        deviceStatus = newDeviceStatus;
    }

    public boolean isScheduleOn() {
        // Only a status of exactly 1 counts as schedule on.
        return (this.deviceStatus == 1);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return this.online;
    }

    public String getShareId() {
        return shareId;
    }

    protected void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public boolean isHaveUpdate() {
        return false;
    }

    public boolean isForceUpdate() {
        return false;
    }

    public boolean isPublicCamera() {
        return false;
    }
}
