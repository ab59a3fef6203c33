package com.arcsoft.esd;

/** Stand-in for a camera's settings profile as the account server keeps it. */
public class Profile {
    public String sTitle;
    public int iStatus;
    public Schedules cScheduleTurnOff;
    public boolean bMotionDetection;
    public int iMotionSensitivity;
    public boolean bSoundDetection;
    public int iSoundSensitivity;
    public int iNightVision;
    public boolean bStatusLight;
    public int iHDVideo;
    public String sTimeZone;
    public int iVolumeMute;
    public int iAntiFlicker;
    public int iCameraImageRotate;
    public boolean bFaceDetection;
    public String sVideoQuality;
    public Schedules cScheduleMute;
    public SETTING_MotionRegions cMotionRegions;
    public int iCloudRecord;
    public Schedules cScheduleCloudRecord;
    public int iNotificationInterval;
    public boolean bMechicalShutter;
    public boolean bPIRDetection;
    public boolean bEmailNotification;
    public boolean bTamperDetection;
    public Schedules cScheduleNotSendAlerts;
    public String sSelfDefine;
    public boolean bBatteryMode;
    public int iWifiQuality;
    public String sWifiNetWork;
}
