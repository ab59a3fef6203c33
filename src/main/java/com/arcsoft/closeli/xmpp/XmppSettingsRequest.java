/*
 * Builds settings commands to send to a camera and parses the same kind of command when it arrives
 * from one. RequestContent holds the request and subrequest codes plus a RequestParams with an
 * optional payload. The payload a constructor fills decides what buildJson writes as
 * requestParams. The cameraId constructor works the other way: it reads msgContent into the same
 * codes and fields through readJson, and the getters expose the result. RequestParams methods read
 * the codes from the enclosing content, so those codes must be set before setValue or readJson
 * runs.
 */
package com.arcsoft.closeli.xmpp;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.BatteryModeInfo;
import com.arcsoft.closeli.model.MagicZoomInfo;
import com.arcsoft.closeli.model.MotionRegionInfo;
import com.arcsoft.closeli.model.ScheduleInfo;
import com.arcsoft.closeli.model.WifiAccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmppSettingsRequest extends XmppRequest {
    /**
     * Field initializers run after super() and before the rest of each constructor body, so
     * content and its params exist when the constructors assign into them.
     */
    private RequestContent content = new RequestContent();
    /**
     * Set only by the cameraId constructor; readJson passes it to the BatteryModeInfo it builds.
     */
    private String srcId;

    private class RequestParams {
        /**
         * Holds a plain setting value, or a String[] of account and password after readJson
         * handles an account message.
         */
        private Object value;
        private String timezone;
        private WifiAccountInfo wifiAccount = null;
        private List<ScheduleInfo> schedules = null;
        private List<MotionRegionInfo> motionRegions = null;
        private MagicZoomInfo magicZoom;
        private BatteryModeInfo batteryMode;
        private String filePath;
        private String fileName;
        /**
         * Integer.MIN_VALUE marks pan or tilt as unset; buildJson takes the PTZ branch when either
         * one is above it.
         */
        private int pan = Integer.MIN_VALUE;
        private int tilt = Integer.MIN_VALUE;

        /**
         * Subrequest_TimeZone, or Request_DoEnforce with Enfource_Timezone, stores the value as
         * the timezone string; a null becomes "null". Every other case stores it as the raw value.
         * The three-argument constructor sets the codes first through this(request, subRequest).
         */
        public void setValue(Object value) {
            if ((content.getSubrequest() == XmppDef.Subrequest_TimeZone)
                    || ((content.getRequest() == XmppDef.Request_DoEnforce)
                    && (content.getSubrequest() == XmppDef.Enfource_Timezone)))
                timezone = String.valueOf(value);
            else
                this.value = value;
        }

        /**
         * The first matching branch wins: wifi, schedules, motion regions, magic zoom, file
         * (Request_PlayCameraAudio), PTZ, then value/timezone. On an exception it returns null,
         * and put() with null leaves requestParams absent.
         */
        public Object buildJson() {
            try {
                if (wifiAccount != null) {
                    JSONObject jsonParams = new JSONObject();
                    // putOpt skips null values, so a null field leaves its key out instead of
                    // writing null.
                    jsonParams.putOpt(XmppMessageManager.MessageParamBssid, wifiAccount.getBssid());
                    jsonParams.putOpt(XmppMessageManager.MessageParamSsid, wifiAccount.getSsid());
                    jsonParams.putOpt(XmppMessageManager.MessageParamEncryption, wifiAccount.getEncryption());
                    jsonParams.putOpt(XmppMessageManager.MessageParamKey, wifiAccount.getPassword());

                    return jsonParams;
                } else if (schedules != null) {
                    JSONArray jsonSchdules = new JSONArray();
                    for (ScheduleInfo sch : schedules) {
                        JSONObject jsonSch = new JSONObject();
                        jsonSch.putOpt(XmppMessageManager.MessageParamStatus, sch.getStatus());
                        jsonSch.putOpt(XmppMessageManager.MessageParamValueId, sch.getValueId());
                        jsonSch.putOpt(XmppMessageManager.MessageParamActiveStartTime, sch.getActiveStartTime());
                        jsonSch.putOpt(XmppMessageManager.MessageParamActiveEndTime, sch.getActiveEndTime());
                        jsonSch.putOpt(XmppMessageManager.MessageParamStartTime, sch.getStartTime());
                        jsonSch.putOpt(XmppMessageManager.MessageParamEndTime, sch.getEndTime());
                        jsonSch.putOpt(XmppMessageManager.MessageParamRepeatType, sch.getRepeatType());
                        jsonSch.putOpt(XmppMessageManager.MessageParamRepeat, sch.getUtcRepeat());

                        jsonSchdules.put(jsonSch);
                    }

                    JSONObject jsonParams = new JSONObject();
                    // status is written as 1 whatever the entries hold. valueListNum is the entry
                    // count, so an empty list writes 0 and an empty array.
                    jsonParams.putOpt(XmppMessageManager.MessageParamStatus, 1);
                    jsonParams.putOpt(XmppMessageManager.MessageParamValueListNum, schedules.size());
                    jsonParams.putOpt(XmppMessageManager.MessageParamValueList, jsonSchdules);

                    return jsonParams;
                } else if ((content.subRequest == XmppDef.Subrequest_MotionRegion) && (motionRegions != null)) {
                    JSONArray jsonMotionRegions = new JSONArray();
                    for (MotionRegionInfo info : motionRegions) {
                        JSONObject motionRegion = new JSONObject();
                        motionRegion.putOpt(XmppMessageManager.MessageParamRegionId, info.getId());
                        motionRegion.putOpt(XmppMessageManager.MessageParamRegionLeft, info.getLeft());
                        motionRegion.putOpt(XmppMessageManager.MessageParamRegionTop, info.getTop());
                        motionRegion.putOpt(XmppMessageManager.MessageParamRegionRight, info.getRight());
                        motionRegion.putOpt(XmppMessageManager.MessageParamRegionBottom, info.getBottom());
                        motionRegion.putOpt(XmppMessageManager.MessageParamRegionSensitive, info.getSensitivity());
                        motionRegion.putOpt(XmppMessageManager.MessageParamRegionEnable, info.getEnable());

                        jsonMotionRegions.put(motionRegion);
                    }

                    JSONObject jsonParams = new JSONObject();
                    jsonParams.putOpt(XmppMessageManager.MessageParamValueListNum, motionRegions.size());
                    jsonParams.putOpt(XmppMessageManager.MessageParamValueList, jsonMotionRegions);

                    return jsonParams;
                } else if ((content.subRequest == XmppDef.Subrequest_MagicZoom) && (magicZoom != null)) {
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put(XmppMessageManager.MessageParamMagicZoomXOffset, magicZoom.getXOffset());
                    jsonParams.put(XmppMessageManager.MessageParamMagicZoomYOffset, magicZoom.getYOffset());
                    jsonParams.put(XmppMessageManager.MessageParamMagicZoomRatio, magicZoom.getRatio());

                    return jsonParams;
                } else if (content.request == XmppDef.Request_PlayCameraAudio) {
                    JSONObject jsonParams = new JSONObject();
                    // org.json put with a null value removes the key, so a null path or name is
                    // simply absent.
                    jsonParams.put(XmppMessageManager.MessageParamFilePath, filePath);
                    jsonParams.put(XmppMessageManager.MessageParamFileName, fileName);

                    return jsonParams;
                } else if ((pan > Integer.MIN_VALUE) || (tilt > Integer.MIN_VALUE)) {
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put(XmppMessageManager.MessageParamPtzPan, pan);
                    jsonParams.put(XmppMessageManager.MessageParamPtzTilt, tilt);

                    return jsonParams;
                } else {
                    JSONObject jsonParams = new JSONObject();
                    // When value and timezone are both null, requestParams is the empty object {}.
                    jsonParams.putOpt(XmppMessageManager.MessageParamValue, value);
                    jsonParams.putOpt(XmppMessageManager.MessageParamTimezone, timezone);

                    return jsonParams;
                }
            } catch (Exception ex) {
                Log.info("XmppSettingsRequest", ex, "parseParams");
                return null;
            }
        }

        public void readJson(JSONObject json) {
            if (json != null) {
                // Checked before the request code, so a magic zoom subrequest wins whatever the
                // request is; missing keys read as 0.
                if (content.subRequest == XmppDef.Subrequest_MagicZoom) {
                    int ratio = json.optInt(XmppMessageManager.MessageParamMagicZoomRatio);
                    int xOffset = json.optInt(XmppMessageManager.MessageParamMagicZoomXOffset);
                    int yOffset = json.optInt(XmppMessageManager.MessageParamMagicZoomYOffset);

                    magicZoom = new MagicZoomInfo(ratio, xOffset, yOffset);
                } else if (content.request == XmppDef.Request_BatteryMode) {
                    // A missing batteryMode reads as -1, so enable is true only for a positive
                    // value.
                    boolean enable = json.optInt(XmppMessageManager.MessageParamBatteryMode, -1) > 0;
                    int value = json.optInt(XmppMessageManager.MessageParamBatteryValue);

                    batteryMode = new BatteryModeInfo(srcId, enable, value);
                } else if (content.request == XmppDef.Request_AccountInfoToStb) {
                    String account = json.optString(XmppMessageManager.MessageParamAccount);
                    String password = json.optString(XmppMessageManager.MessageParamPassword);

                    // A missing account or password reads as the empty string.
                    value = (new String[]{account, password});
                } else {
                    value = json.opt(XmppMessageManager.MessageParamValue);
                    // Missing pan and tilt read as 0, which is above the Integer.MIN_VALUE
                    // sentinel. buildJson on a request parsed this way therefore takes the PTZ
                    // branch when no earlier branch matches.
                    pan = json.optInt(XmppMessageManager.MessageParamPtzPan);
                    tilt = json.optInt(XmppMessageManager.MessageParamPtzTilt);
                }
            }
        }
    }

    private class RequestContent {
        private int request = -1;
        private int subRequest = -1;
        private RequestParams params = new RequestParams();

        public int getRequest() {
            return request;
        }

        public int getSubrequest() {
            return subRequest;
        }

        public void parse(JSONObject json) {
            if (json != null) {
                request = json.optInt(XmppMessageManager.MessageRequst, -1);
                subRequest = json.optInt(XmppMessageManager.MessageSubrequest, -1);
                // Runs after both codes are read, because readJson picks its branch from them.
                params.readJson(json.optJSONObject(XmppMessageManager.MessageParam));
            }
        }
    }

    public XmppSettingsRequest(int request) {
        super();

        // Built requests get a timeout of 60000; the cameraId constructor keeps the base value of
        // 0.
        super.setTimeout(60000);
        content.request = request;
    }

    public XmppSettingsRequest(int request, int subRequest) {
        super();

        super.setTimeout(60000);
        content.request = request;

        content.subRequest = subRequest;
    }

    public XmppSettingsRequest(int request, int subRequest, Object value) {
        this(request, subRequest);

        content.params.setValue(value);
    }

    public XmppSettingsRequest(String cameraId, String jsonString) {
        // super() runs implicitly, so a parsed request gets a fresh random session and timestamp,
        // not the incoming ones. Its codes stay -1 when msgContent is missing or the JSON fails to
        // parse.
        this.srcId = cameraId;
        try {
            JSONObject json = new JSONObject(jsonString);
            content.parse(json.optJSONObject(XmppMessageManager.MessageContent));
        } catch (Exception ex) {
            Log.info("XmppSettingsRequest", ex, "XmppSettingsRequest");
        }
    }

    // Wifi account settings
    public XmppSettingsRequest(int request, int subRequest, WifiAccountInfo wifiAccount) {
        this(request, subRequest);

        content.params.wifiAccount = wifiAccount;
    }

    // schedules settings
    public XmppSettingsRequest(int request, int subRequest, ArrayList<ScheduleInfo> schedules) {
        this(request, subRequest);

        // Overloads are chosen by static type. A schedule list declared as List<ScheduleInfo>
        // matches neither this overload nor the region one, so it goes to the Object constructor
        // and is stored as value.
        content.params.schedules = schedules;
    }

    // Motion Region settings
    public XmppSettingsRequest(int request, int subRequest, List<MotionRegionInfo> motionRegions) {
        this(request, subRequest);

        // The list is kept by reference and read only when toJsonString runs, so later changes to
        // it show up in the output.
        content.params.motionRegions = motionRegions;
    }

    // Magic Zoom
    public XmppSettingsRequest(int request, int subRequest, MagicZoomInfo magicZoom) {
        this(request, subRequest);

        content.params.magicZoom = magicZoom;
    }

    // File path and name
    public XmppSettingsRequest(int request, int subRequest, String filePath, String fileName) {
        this(request, subRequest);

        content.params.filePath = filePath;
        content.params.fileName = fileName;
    }

    // PTZ Params
    public XmppSettingsRequest(int request, int subRequest, int pan, int tilt) {
        this(request, subRequest);

        // Passing Integer.MIN_VALUE for both leaves the PTZ branch unused; buildJson then falls
        // through to value and timezone, which are null here, giving {}.
        content.params.pan = pan;
        content.params.tilt = tilt;
    }

    @Override
    public int getRequest() {
        return content.getRequest();
    }

    @Override
    public int getSubrequest() {
        return content.getSubrequest();
    }

    public String getSrcId() {
        return srcId;
    }

    /**
     * Returns the raw value given to the three-argument constructor or read by readJson; a value
     * stored as timezone is not returned here.
     */
    public Object getParamValue() {
        return content.params.value;
    }

    public MagicZoomInfo getMagicZoomInfo() {
        return content.params.magicZoom;
    }

    public BatteryModeInfo getBatteryModeInfo() {
        return content.params.batteryMode;
    }

    @Override
    public String toJsonString() {
        // The envelope comes first, then msgContent with request, subRequest and requestParams.
        // For example, codes 3 and 5 with value 1 give
        // "msgContent":{"request":3,"subRequest":5,"requestParams":{"value":1}}.
        JSONObject json = super.toJsonObject();
        try {
            JSONObject jsonContent = new JSONObject();

            jsonContent.put(XmppMessageManager.MessageRequst, content.request);
            jsonContent.put(XmppMessageManager.MessageSubrequest, content.subRequest);
            jsonContent.put(XmppMessageManager.MessageParam, content.params.buildJson());

            json.put(XmppMessageManager.MessageContent, jsonContent);
        } catch (Exception ex) {
            // If any put fails, the envelope is still returned, without msgContent.
            Log.info("XmppSettingsRequest", ex, "toJsonString");
        }

        return json.toString();
    }
}
