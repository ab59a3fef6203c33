/*
 * Holds one camera's settings as plain values and lists, and builds them from a device Profile.
 * parseFromProfile is the main way in. It copies the camera's id and name and each scalar profile
 * field, turns the profile's time-zone text into a TimeZone, and converts each schedule and
 * motion-region array it finds into a list of model objects. Four setters are private, so battery
 * mode, wifi quality, SSID and the raw status can be filled only inside this class.
 * getCameraTimeZoneString and toString render the held values as text, and the nested enum names
 * kinds of setting.
 */
package com.arcsoft.closeli.esd;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.MotionRegionInfo;
import com.arcsoft.closeli.model.ScheduleInfo;
import com.arcsoft.closeli.model.WifiAccountInfo;
import com.arcsoft.esd.Profile;
import com.arcsoft.esd.SETTING_MotionRegionInfo;
import com.arcsoft.esd.ValueInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CameraSettingParams {
    private String srcId;
    private String cameraName;

    /**
     * The integer settings hold the raw profile numbers unchanged; no setter in this class checks
     * their range.
     */
    private int antiFlickerFrequency;
    private int cameraMicrophone;
    private int hdVideo;
    private int cloudRecord;
    private int rotateAngle;
    private boolean ledTurnedOn;
    private boolean motionDetection;
    private int motionSensitivity;
    private int nightMode;
    private boolean soundDetection;
    private boolean pirDetection;
    private boolean faceDetection;
    private boolean emailNotification;
    private boolean mechanicalShutter;
    private boolean batteryMode;

    /**
     * Raw status number: setCameraStatus(boolean) writes only 1 or 4, while a profile can supply
     * any int.
     */
    private int cameraStatus;

    /**
     * Null until setMotionRegions is called or a profile carries regions; the enable flag of each
     * entry is rewritten when the list is set.
     */
    private List<MotionRegionInfo> motionRegions;

    private boolean tamperDetection;
    private int notificationInterval;

    /**
     * Null when the profile has no usable time-zone text, and then getCameraTimeZoneString returns
     * null.
     */
    private TimeZone cameraTimeZone;
    /**
     * Each schedule list stays null, not empty, when the profile lacks the matching schedule; an
     * empty array in the profile gives an empty list.
     */
    private List<ScheduleInfo> alertScheduleList;
    private List<ScheduleInfo> turnOffScheduleList;
    private List<ScheduleInfo> muteScheduleList;
    private List<ScheduleInfo> cloudRecordScheduleList;
    private int soundSensitivity;
    private WifiAccountInfo wifiAccount;
    private int wifiQuality;
    private String cameraSsid;
    private String videoQuality;
    private String selfDefineValue;

    public CameraSettingParams() {
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getCameraName() {
        return this.cameraName;
    }

    public void setSelfDefineValue(String selfDefineValue) {
        this.selfDefineValue = selfDefineValue;
    }

    public String getSelfDefineValue() {
        return this.selfDefineValue;
    }

    /**
     * Passing null clears the zone, and getCameraTimeZoneString then returns null.
     */
    public void setCameraTimeZone(TimeZone camZone) {
        this.cameraTimeZone = camZone;
    }

    /**
     * Builds "<id> <GMT offset> offset <seconds>" from the offset in effect now, so daylight
     * saving changes the text. For example, Asia/Kolkata gives "Asia/Kolkata GMT+5:30 offset
     * 19800".
     */
    public String getCameraTimeZoneString() {
        if (cameraTimeZone != null) {
            // The current time is read here and again inside getGmtOffsetString, so close to a
            // daylight-saving change the two printed offsets can differ.
            long now = Calendar.getInstance().getTimeInMillis();

            StringBuilder zoneInfo = new StringBuilder();

            zoneInfo.append(cameraTimeZone.getID()).append(" ");
            zoneInfo.append(getGmtOffsetString(cameraTimeZone)).append(" ");
            // The offset is shown in seconds: +5:30 is 19800000 ms / 1000 = 19800.
            zoneInfo.append("offset ").append(cameraTimeZone.getOffset(now) / 1000);

            return zoneInfo.toString();
        }
        return null;
    }

    /**
     * Stores the caller's own list, not a copy, so later changes to that list show through the
     * getter; the other list setters do the same.
     */
    public void setTurnOffScheduleList(List<ScheduleInfo> scheduleList) {
        turnOffScheduleList = scheduleList;
    }

    public List<ScheduleInfo> getTurnOffScheduleList() {
        return turnOffScheduleList;
    }

    public void setAlertScheduleList(List<ScheduleInfo> scheduleList) {
        alertScheduleList = scheduleList;
    }

    public List<ScheduleInfo> getAlertScheduleList() {
        return alertScheduleList;
    }

    public void setMuteScheduleList(List<ScheduleInfo> scheduleList) {
        this.muteScheduleList = scheduleList;
    }

    public List<ScheduleInfo> getMuteScheduleList() {
        return muteScheduleList;
    }

    public void setCloudRecordScheduleList(List<ScheduleInfo> cloudRecordSchedulerList) {
        this.cloudRecordScheduleList = cloudRecordSchedulerList;
    }

    public List<ScheduleInfo> getCloudRecordScheduleList() {
        return cloudRecordScheduleList;
    }

    /**
     * Changes every region passed in, in place: isDouble true sets each enable flag to 0 and false
     * sets it to 1. A null list only clears the field.
     */
    public void setMotionRegions(List<MotionRegionInfo> motionRegions, boolean isDouble) {
        this.motionRegions = motionRegions;
        if (this.motionRegions != null) {
            for (MotionRegionInfo info : motionRegions) {
                info.setEnable(isDouble ? 0 : 1);
            }
        }
    }

    public List<MotionRegionInfo> getMotionRegions() {
        return motionRegions;
    }

    public void setAntiFlickerFrequency(int antiFlickerFrequency) {
        this.antiFlickerFrequency = antiFlickerFrequency;
    }

    public int getAntiFlickerFrequency() {
        return antiFlickerFrequency;
    }

    public void setCameraMicrophone(int cameraMicrophone) {
        this.cameraMicrophone = cameraMicrophone;
    }

    public int getCameraMicrophone() {
        return cameraMicrophone;
    }

    public void setHdVideo(int hdVideo) {
        this.hdVideo = hdVideo;
    }

    public int getHdVideo() {
        return hdVideo;
    }

    public void setCloudRecord(int cloudRecord) {
        this.cloudRecord = cloudRecord;
    }

    public int getCloudRecord() {
        return cloudRecord;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setLedTurnedOn(boolean value) {
        this.ledTurnedOn = value;
    }

    public boolean getLedTurnedOn() {
        return ledTurnedOn;
    }

    public void setMotionDetection(boolean motionDetection) {
        this.motionDetection = motionDetection;
    }

    public boolean getMotionDetection() {
        return motionDetection;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    public int getMotionSensitivity() {
        return motionSensitivity;
    }

    public void setNightMode(int nightvisionMode) {
        this.nightMode = nightvisionMode;
    }

    public int getNightMode() {
        return nightMode;
    }

    public void setSoundDetection(boolean soundDetection) {
        this.soundDetection = soundDetection;
    }

    public boolean getSoundDetection() {
        return soundDetection;
    }

    public void setSoundSensitivity(int soundSensitivity) {
        this.soundSensitivity = soundSensitivity;
    }

    public int getSoundSensitivity() {
        return soundSensitivity;
    }

    /**
     * Still filled by parseFromProfile and printed by toString even though it is deprecated.
     */
    @Deprecated
    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    @Deprecated
    public String getVideoQuality() {
        return this.videoQuality;
    }

    public void setMechanicalShutter(boolean mechanicalShutter) {
        this.mechanicalShutter = mechanicalShutter;
    }

    public boolean getMechanicalShutter() {
        return mechanicalShutter;
    }

    /**
     * Private, so outside this class battery mode can only be read; parseFromProfile is the caller
     * here.
     */
    private void setBatteryMode(boolean batteryMode) {
        this.batteryMode = batteryMode;
    }

    public boolean isBatteryMode() {
        return batteryMode;
    }

    public void setPirDetection(boolean pirDetection) {
        this.pirDetection = pirDetection;
    }

    public boolean getPirDetection() {
        return pirDetection;
    }

    public void setFaceDetection(boolean faceDetection) {
        this.faceDetection = faceDetection;
    }

    public boolean getFaceDetection() {
        return faceDetection;
    }

    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }

    public boolean getEmailNotification() {
        return emailNotification;
    }

    public void setCameraStatus(boolean on) {
        // 1 = on, 4 = off
        cameraStatus = on ? 1 : 4;
    }

    /**
     * Private int overload that parseFromProfile uses to store the profile's raw status, so
     * getCameraStatus can return values other than 1 or 4.
     */
    private void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public void setTamperDetection(boolean tamperDetection) {
        this.tamperDetection = tamperDetection;
    }

    public boolean getTamperDetection() {
        return tamperDetection;
    }

    public void setNotificationInterval(int notificationInterval) {
        this.notificationInterval = notificationInterval;
    }

    public int getNotificationInterval() {
        return notificationInterval;
    }

    /**
     * Formats the current offset as GMT, a sign, whole hours, a colon and two-digit minutes, and
     * the hours are not zero-padded. For -3:30, -12600000 ms gives 12600000 / 3600000 = 3 hours
     * and 210 % 60 = 30 minutes, so "GMT-3:30". A zero offset takes the '+' branch and gives
     * "GMT+0:00".
     */
    private String getGmtOffsetString(TimeZone camZone) {
        long now = Calendar.getInstance().getTimeInMillis();
        int offset = camZone.getOffset(now);
        int absOffset = Math.abs(offset);
        StringBuilder zoneInfo = new StringBuilder();
        zoneInfo.append("GMT");
        if (offset < 0) {
            zoneInfo.append('-');
        } else {
            zoneInfo.append('+');
        }
        zoneInfo.append(absOffset / (60 * 60 * 1000));
        zoneInfo.append(':');
        int min = (absOffset / (60 * 1000)) % 60;
        // Pads minutes below 10, so 5 minutes prints as "05".
        if (min < 10) {
            zoneInfo.append('0');
        }
        zoneInfo.append(min);
        return zoneInfo.toString();
    }

    /**
     * Private like setCameraSsid, so wifi quality and SSID can only be read from outside and are
     * filled by parseFromProfile.
     */
    private void setWifiQuality(int wifiQuality) {
        this.wifiQuality = wifiQuality;
    }

    public int getWifiQuality() {
        return wifiQuality;
    }

    private void setCameraSsid(String cameraSsid) {
        this.cameraSsid = cameraSsid;
    }

    public String getCameraSsid() {
        return cameraSsid;
    }

    /**
     * Returns null for a null profile. Otherwise camera must be non-null, because its id and name
     * are read first. Scalar fields are copied across with no conversion. Each optional section is
     * converted only when both the section and its array are present.
     */
    public static CameraSettingParams parseFromProfile(Context context, CameraInfo camera,
                                                       Profile profile) {
        if (profile != null) {
            CameraSettingParams params = new CameraSettingParams();
            params.setSrcId(camera.getSrcId());
            params.setCameraName(camera.getName());
            params.setAntiFlickerFrequency(profile.iAntiFlicker);
            params.setCameraMicrophone(profile.iVolumeMute);
            params.setRotateAngle(profile.iCameraImageRotate);
            params.setMotionSensitivity(profile.iMotionSensitivity);
            params.setNightMode(profile.iNightVision);
            params.setSoundSensitivity(profile.iSoundSensitivity);
            // Raw profile status; see setCameraStatus(int).
            params.setCameraStatus(profile.iStatus);
            params.setNotificationInterval(profile.iNotificationInterval);
            params.setCloudRecord(profile.iCloudRecord);
            params.setHdVideo(profile.iHDVideo);
            params.setLedTurnedOn(profile.bStatusLight);
            params.setMotionDetection(profile.bMotionDetection);
            params.setSoundDetection(profile.bSoundDetection);
            params.setMechanicalShutter(profile.bMechicalShutter);
            params.setBatteryMode(profile.bBatteryMode);
            params.setPirDetection(profile.bPIRDetection);
            params.setFaceDetection(profile.bFaceDetection);
            params.setEmailNotification(profile.bEmailNotification);
            params.setTamperDetection(profile.bTamperDetection);
            params.setVideoQuality(profile.sVideoQuality);
            params.setSelfDefineValue(profile.sSelfDefine);
            params.setWifiQuality(profile.iWifiQuality);
            params.setCameraSsid(profile.sWifiNetWork);

            // Only the first space-separated token is used as the zone id, so text in the shape
            // getCameraTimeZoneString writes, such as "Asia/Kolkata GMT+5:30 offset 19800", yields
            // "Asia/Kolkata". A leading space makes that token empty and no zone is set. An
            // unknown id gets the GMT zone from TimeZone.getTimeZone instead of an error.
            String tzId = profile.sTimeZone;
            if (!TextUtils.isEmpty(tzId)) {
                String[] zoneInfo = tzId.split(" ");
                if (zoneInfo != null && zoneInfo.length > 0) {
                    String tzIdStart = zoneInfo[0];
                    if (!TextUtils.isEmpty(tzIdStart)) {
                        params.setCameraTimeZone(TimeZone.getTimeZone(tzIdStart));
                    }
                }
            }

            // Each schedule array becomes a list of the same length and order, with one
            // ScheduleInfo.parse call per entry using the same context and camera; the alert, mute
            // and cloud-record blocks below follow the same pattern.
            if (profile.cScheduleTurnOff != null && profile.cScheduleTurnOff.valueList != null) {
                int len = profile.cScheduleTurnOff.valueList.length;
                List<ScheduleInfo> list = new ArrayList<ScheduleInfo>(len);
                for (ValueInfo ive : profile.cScheduleTurnOff.valueList) {
                    list.add(ScheduleInfo.parse(context, ive, camera));
                }
                params.setTurnOffScheduleList(list);
            }

            if (profile.cScheduleNotSendAlerts != null && profile.cScheduleNotSendAlerts.valueList != null) {
                int len = profile.cScheduleNotSendAlerts.valueList.length;
                List<ScheduleInfo> list = new ArrayList<ScheduleInfo>(len);
                for (ValueInfo ive : profile.cScheduleNotSendAlerts.valueList) {
                    list.add(ScheduleInfo.parse(context, ive, camera));
                }
                params.setAlertScheduleList(list);
            }

            // Regions go through setMotionRegions with isDouble false, so each parsed region has
            // its enable flag set to 1.
            if (profile.cMotionRegions != null && profile.cMotionRegions.list != null) {
                int len = profile.cMotionRegions.list.length;
                List<MotionRegionInfo> list = new ArrayList<MotionRegionInfo>(len);
                for (SETTING_MotionRegionInfo mri : profile.cMotionRegions.list) {
                    MotionRegionInfo info = MotionRegionInfo.parse(mri);
                    list.add(info);
                }
                params.setMotionRegions(list, false);
            }

            if (profile.cScheduleMute != null && profile.cScheduleMute.valueList != null) {
                int len = profile.cScheduleMute.valueList.length;
                List<ScheduleInfo> list = new ArrayList<ScheduleInfo>(len);
                for (ValueInfo ive : profile.cScheduleMute.valueList) {
                    list.add(ScheduleInfo.parse(context, ive, camera));
                }
                params.setMuteScheduleList(list);
            }

            if (profile.cScheduleCloudRecord != null && profile.cScheduleCloudRecord.valueList != null) {
                int len = profile.cScheduleCloudRecord.valueList.length;
                List<ScheduleInfo> list = new ArrayList<ScheduleInfo>(len);
                for (ValueInfo ive : profile.cScheduleCloudRecord.valueList) {
                    list.add(ScheduleInfo.parse(context, ive, camera));
                }
                params.setCloudRecordScheduleList(list);
            }
            return params;
        } else {
            return null;
        }
    }

    /**
     * Renders fields as "Label:value" pairs inside brackets, in alphabetical label order;
     * faceDetection is not among them, and list fields print through their own toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(String.format("AlertScheduleList:%s, ", alertScheduleList));
        sb.append(String.format("AntiFlicker:%s, ", antiFlickerFrequency));
        sb.append(String.format("BatteryMode:%s, ", batteryMode));
        sb.append(String.format("CameraMicrophone:%s, ", cameraMicrophone));
        sb.append(String.format("CameraName:%s, ", cameraName));
        sb.append(String.format("CameraSsid:%s, ", cameraSsid));
        sb.append(String.format("CameraStatus:%s, ", cameraStatus));
        sb.append(String.format("CloudRecord:%s, ", cloudRecord));
        sb.append(String.format("CloudRecordSchedule:%s, ", cloudRecordScheduleList));
        sb.append(String.format("EmailNotification:%s, ", emailNotification));
        sb.append(String.format("HdVideo:%s, ", hdVideo));
        sb.append(String.format("LED:%s, ", ledTurnedOn));
        sb.append(String.format("MechanicalShutter:%s, ", mechanicalShutter));
        sb.append(String.format("MotionDetection:%s, ", motionDetection));
        sb.append(String.format("MotionRegionList:%s, ", motionRegions));
        sb.append(String.format("MotionSensitivity:%s, ", motionSensitivity));
        sb.append(String.format("MuteScheduleList:%s, ", muteScheduleList));
        sb.append(String.format("NightMode:%s, ", nightMode));
        sb.append(String.format("NotificationInterval:%s, ", notificationInterval));
        sb.append(String.format("PirDetection:%s, ", pirDetection));
        sb.append(String.format("RotateAngle:%s, ", rotateAngle));
        sb.append(String.format("SoundDetection:%s, ", soundDetection));
        sb.append(String.format("SoundSensitivity:%s, ", soundSensitivity));
        sb.append(String.format("SelfDefine:%s, ", selfDefineValue));
        sb.append(String.format("SrcId:%s, ", srcId));
        sb.append(String.format("VideoQuality:%s, ", videoQuality));
        sb.append(String.format("TamperDetection:%s, ", tamperDetection));
        sb.append(String.format("TimeZone:%s, ", cameraTimeZone));
        sb.append(String.format("TurnOffScheduleList:%s, ", turnOffScheduleList));
        sb.append(String.format("WifiAccount:%s, ", wifiAccount));
        sb.append(String.format("WifiQuality:%s", wifiQuality));
        sb.append("]");

        return sb.toString();
    }

    /**
     * The constants are in alphabetical order, so inserting a new one in order shifts the ordinal
     * of each constant after it.
     */
    public enum CameraSettingType {
        AlertSchedule,
        AntiFlickerFrequency,
        BatteryMode,
        CameraMicrophone,
        CameraName,
        CameraStatus,
        CameraTimezone,
        CloudRecord,
        CloudRecordSchedule,
        EmailNotification,
        FaceDetection,
        HdVideoStreaming,
        LED,
        MechanicalShutter,
        MotionDetection,
        MotionRegion,
        MotionSensitivity,
        MuteSchedule,
        NightMode,
        NotificationInterval,
        PirDetection,
        RotateVideo,
        SelfDef,
        SoundDetection,
        SoundSensitivity,
        TamperDetection,
        TurnOffCameraSchedule,
        VideoQuality;
    }
}
