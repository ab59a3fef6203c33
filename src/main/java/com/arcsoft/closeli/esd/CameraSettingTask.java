/*
 * Saves one camera setting through ESD. The constructor fixes the setting type and parameters and
 * creates a result whose code starts at -1. start() checks them, then fillProfile builds a fresh
 * Profile with the single matching field set and picks one setting path, and saveToEsd sends both
 * to PurchaseManager.SaveSettingByPaths, whose return code becomes the result. fillProfile must
 * run before saveToEsd because it writes profile and settingPath, the shared state saveToEsd
 * reads. Separately, the message listener lets an XMPP Setting response that matches xmppRequest
 * set the code to 0 and wake threads waiting on that request object.
 */
package com.arcsoft.closeli.esd;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.MotionRegionInfo;
import com.arcsoft.closeli.model.ScheduleInfo;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.xmpp.IXmppRequest;
import com.arcsoft.closeli.xmpp.IXmppResponse;
import com.arcsoft.esd.Profile;
import com.arcsoft.esd.SETTING_MotionRegionInfo;
import com.arcsoft.esd.SETTING_MotionRegions;
import com.arcsoft.esd.Schedules;
import com.arcsoft.esd.ValueInfo;

import java.util.List;

public class CameraSettingTask {
    private final Context appContext;
    private final CameraSettingParams.CameraSettingType settingType;
    private final CameraSettingParams params;
    /**
     * start() returns this same object rather than a copy, so a caller holds the instance that
     * handleCameraMessage may later set to 0. Calling start() again on the same task overwrites
     * its code.
     */
    private final CameraSettingResult result;

    /**
     * Written by fillProfile and read by saveToEsd. It is null after fillProfile only when the
     * type has no case.
     */
    private Profile profile;
    /**
     * Path number paired with the one Profile field fillProfile filled. It is -1 after an
     * unhandled type and is sent as the only entry of the path array.
     */
    private int settingPath;
    /**
     * Compared with incoming responses in handleCameraMessage, and also used as the monitor whose
     * waiters notifyAll wakes.
     */
    private IXmppRequest xmppRequest;

    public CameraSettingTask(Context context, CameraSettingParams.CameraSettingType type, CameraSettingParams params) {
        appContext = context;
        settingType = type;
        this.params = params;
        // The code stays -1 until validation or the save overwrites it.
        result = new CameraSettingResult(-1);
    }

    public CameraSettingResult start() {
        // A null type, null params or empty srcId returns INVALID_PARAMS without building a Profile
        // or calling ESD.
        if (settingType == null || params == null || TextUtils.isEmpty(params.getSrcId())) {
            Log.w("CAMERASETTINGTASK", String.format("Invalid params: type=[%s], params=[%s]", settingType, params));
            result.setCode(ErrorDef.INVALID_PARAMS);
            return result;
        }

        Log.d("CAMERASETTINGTASK", String.format("start, type=[%s], params=[%s]", settingType.name(), params));
        // fillProfile sets both profile and settingPath. A type with no case leaves profile null,
        // so INVALID_PARAMS is returned and nothing is saved.
        fillProfile(settingType, params);
        if (profile == null) {
            result.setCode(ErrorDef.INVALID_PARAMS);
        } else {
            // Reached only with a non-null profile, so settingPath holds one of the case values.
            saveToEsd();
        }

        return result;
    }

    private void saveToEsd() {
        // The path array has a single entry, the one fillProfile picked. srcId comes from params
        // and was checked non-empty in start().
        int code = PurchaseManager.getInstance().SaveSettingByPaths(appContext, params.getSrcId(), profile, new int[] { settingPath });
        // SaveSettingByPaths' return value is stored as is; this task maps no codes.
        result.setCode(code);
        Log.d("CAMERASETTINGTASK", String.format("save to ESD end, result=[%s]", code));
    }

    private void fillProfile(CameraSettingParams.CameraSettingType type, CameraSettingParams params) {
        // A new Profile on every call, so no field set by an earlier call carries over into this
        // save.
        profile = new Profile();
        // Each case pairs one path number with one Profile field taken from the matching params
        // getter. A new case that sets only the field would leave settingPath at its previous
        // value, which is 0 on a task's first call.
        switch (type) {
            case VideoQuality:
                this.settingPath = 31;
                this.profile.sVideoQuality = params.getVideoQuality();
                break;
            case MotionDetection:
                this.settingPath = 7;
                this.profile.bMotionDetection = params.getMotionDetection();
                break;
            case FaceDetection:
                this.settingPath = 29;
                this.profile.bFaceDetection = params.getFaceDetection();
                break;
            case NightMode:
                this.settingPath = 14;
                this.profile.iNightVision = params.getNightMode();
                break;
            case LED:
                this.settingPath = 16;
                this.profile.bStatusLight = params.getLedTurnedOn();
                break;
            case HdVideoStreaming:
                this.settingPath = 17;
                this.profile.iHDVideo = params.getHdVideo();
                break;
            case MotionSensitivity:
                this.settingPath = 8;
                this.profile.iMotionSensitivity = params.getMotionSensitivity();
                break;
            case CameraName:
                this.settingPath = 1;
                this.profile.sTitle = params.getCameraName();
                break;
            case CameraTimezone:
                this.settingPath = 19;
                this.profile.sTimeZone = params.getCameraTimeZoneString();
                break;
            case CloudRecord:
                this.settingPath = 34;
                this.profile.iCloudRecord = params.getCloudRecord();
                break;
            case NotificationInterval:
                this.settingPath = 36;
                this.profile.iNotificationInterval = params.getNotificationInterval();
                break;
            case SoundDetection:
                this.settingPath = 9;
                this.profile.bSoundDetection = params.getSoundDetection();
                break;
            case SoundSensitivity:
                this.settingPath = 10;
                this.profile.iSoundSensitivity = params.getSoundSensitivity();
                break;
            case CameraStatus:
                this.settingPath = 3;
                this.profile.iStatus = params.getCameraStatus();
                break;
            case MechanicalShutter:
                this.settingPath = 38;
                this.profile.bMechicalShutter = params.getMechanicalShutter();
                break;
            case MotionRegion:
                this.settingPath = 33;
                // A null list leaves cMotionRegions unset but still saves with path 33. An empty
                // list gives num 0 and a zero-length array.
                List<MotionRegionInfo> regions = params.getMotionRegions();
                if (regions != null) {
                    this.profile.cMotionRegions = new SETTING_MotionRegions();
                    this.profile.cMotionRegions.num = regions.size();
                    this.profile.cMotionRegions.list = new SETTING_MotionRegionInfo[regions.size()];
                    for (int i = 0; i < regions.size(); i++) {
                        // Each MotionRegionInfo converts itself, and num always equals the array
                        // length; for example, 3 regions give num 3 and list[0] to list[2].
                        this.profile.cMotionRegions.list[i] = regions.get(i).toRegionInfo();
                    }
                } else {
                    Log.d("CAMERASETTINGTASK", "Motion region is empty");
                }
                break;
            case MuteSchedule:
                this.settingPath = 32;
                // The mute, turn-off and cloud-record cases copy any non-null list, even an empty
                // one, into a Schedules of equal length. A null list leaves the profile field
                // unset, and the path is still sent.
                List<ScheduleInfo> muteSchedules = params.getMuteScheduleList();
                if (muteSchedules != null) {
                    Schedules schedules = new Schedules();
                    schedules.valueList = new ValueInfo[muteSchedules.size()];
                    for (int i = 0; i < muteSchedules.size(); i++) {
                        // Each ScheduleInfo becomes one ValueInfo at the same index; 2 schedules
                        // fill valueList[0] and valueList[1].
                        schedules.valueList[i] = (muteSchedules.get(i)).toValueInfo();
                    }
                    this.profile.cScheduleMute = schedules;
                } else {
                    Log.d("CAMERASETTINGTASK", "Mute schedule is empty");
                }
                break;
            case TurnOffCameraSchedule:
                this.settingPath = 4;
                List<ScheduleInfo> turnOffSchedules = params.getTurnOffScheduleList();
                if (turnOffSchedules != null) {
                    Schedules schedules = new Schedules();
                    schedules.valueList = new ValueInfo[turnOffSchedules.size()];
                    for (int i = 0; i < turnOffSchedules.size(); i++) {
                        schedules.valueList[i] = (turnOffSchedules.get(i)).toValueInfo();
                    }
                    this.profile.cScheduleTurnOff = schedules;
                } else {
                    Log.d("CAMERASETTINGTASK", "Turn off schedule is empty");
                }
                break;
            case AlertSchedule:
                this.settingPath = 65;
                List<ScheduleInfo> alertSchedules = params.getAlertScheduleList();
                // Unlike the other schedule cases, an empty alert list counts as missing too, so
                // cScheduleNotSendAlerts stays unset while path 65 is still saved.
                if (alertSchedules != null && !alertSchedules.isEmpty()) {
                    Schedules schedules = new Schedules();
                    schedules.valueList = new ValueInfo[alertSchedules.size()];
                    for (int i = 0; i < alertSchedules.size(); i++) {
                        schedules.valueList[i] = (alertSchedules.get(i)).toValueInfo();
                    }
                    this.profile.cScheduleNotSendAlerts = schedules;
                } else {
                    Log.d("CAMERASETTINGTASK", "Alert schedule is empty");
                }
                break;
            case CloudRecordSchedule:
                this.settingPath = 35;
                List<ScheduleInfo> cloudRecordSchedules = params.getCloudRecordScheduleList();
                if (cloudRecordSchedules != null) {
                    Schedules schedules = new Schedules();
                    schedules.valueList = new ValueInfo[cloudRecordSchedules.size()];
                    for (int i = 0; i < cloudRecordSchedules.size(); i++) {
                        schedules.valueList[i] = (cloudRecordSchedules.get(i)).toValueInfo();
                    }
                    this.profile.cScheduleCloudRecord = schedules;
                } else {
                    Log.d("CAMERASETTINGTASK", "Cloud record schedule is empty");
                }
                break;
            case CameraMicrophone:
                this.settingPath = 25;
                this.profile.iVolumeMute = params.getCameraMicrophone();
                break;
            case AntiFlickerFrequency:
                this.settingPath = 27;
                this.profile.iAntiFlicker = params.getAntiFlickerFrequency();
                break;
            case SelfDef:
                this.settingPath = 70;
                this.profile.sSelfDefine = params.getSelfDefineValue();
                break;
            case EmailNotification:
                settingPath = 46;
                this.profile.bEmailNotification = params.getEmailNotification();
                break;
            case PirDetection:
                settingPath = 40;
                this.profile.bPIRDetection = params.getPirDetection();
                break;
            case TamperDetection:
                settingPath = 47;
                this.profile.bTamperDetection = params.getTamperDetection();
                break;
            case RotateVideo:
                settingPath = 28;
                this.profile.iCameraImageRotate = params.getRotateAngle();
                break;
            // An unhandled type clears profile, so start() reports INVALID_PARAMS, not saving.
            default:
                profile = null;
                settingPath = -1;
                break;
        }
    }

    /**
     * Only onCameraMessage does work. Online and offline events leave the result untouched.
     */
    final OnCameraMessageListener messageListener = new OnCameraMessageListener() {

        @Override
        public void onCameraOnline(String did) {
        }

        @Override
        public void onCameraOffline(String did) {
        }

        @Override
        public void onCameraMessage(final MessageType type, final Object message) {
            // Every message is forwarded; handleCameraMessage filters by type and payload.
            handleCameraMessage(type, message);
        }
    };

    /**
     * Only Setting messages that carry an IXmppResponse are handled, and the response's session
     * and request must both match xmppRequest; without a request nothing matches. A match sets code 0 and wakes every thread waiting
     * on xmppRequest.
     */
    private void handleCameraMessage(OnCameraMessageListener.MessageType type, Object msg) {
        if (type == OnCameraMessageListener.MessageType.Setting && msg != null && (msg instanceof IXmppResponse)) {

            IXmppResponse response = (IXmppResponse) msg;
            // The session and the request must both match, so a response to another request in the
            // same session is ignored.
            if (this.xmppRequest != null && this.xmppRequest.getSession() == response.getSession() && this.xmppRequest.getRequest() == response.getResponseRequest()) {
                // notifyAll must be called while holding xmppRequest's monitor, or it throws
                // IllegalMonitorStateException. Setting the code inside the block means a waiter
                // that reacquires the monitor sees 0.
                synchronized (this.xmppRequest) {
                    result.setCode(0);
                    xmppRequest.notifyAll();
                }
            }
        }
    }
}
