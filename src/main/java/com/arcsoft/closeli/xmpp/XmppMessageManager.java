/*
 * Serializes objects to JSON by reflection and holds the key names shared by the XMPP request and
 * response classes. formatObjectToJson walks the fields declared on an object's own class. Simple
 * values go in as they are, null becomes the string "null", and any other value goes to
 * buildNestedJson. buildNestedJson recurses the same way and returns its result as a JSON string,
 * not a nested object. Each level carries a list of the classes already on the path, and a child
 * whose class is in that list is skipped, which stops a reference back to an enclosing object from
 * looping.
 */
package com.arcsoft.closeli.xmpp;

import com.arcsoft.closeli.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XmppMessageManager {
    /**
     * Envelope keys at the top level of every message; the msgContent key holds the request or
     * response body.
     */
    public static final String DefaultCategory = "camera";
    public static final String MessageSession = "msgSession";
    public static final String MessageSequence = "msgSequence";
    public static final String MessageTimestamp = "msgTimeStamp";
    public static final String MessageCategory = "msgCategory";
    public static final String MessageContent = "msgContent";

    /**
     * Keys inside msgContent of a request; requestParams holds the per-command parameters whose
     * keys follow.
     */
    public static final String MessageSubrequest = "subRequest";
    public static final String MessageRequst = "request";
    public static final String MessageParam = "requestParams";

    public static final String MessageParamUrl = "url";
    public static final String MessageParamUrlType = "urltype";
    public static final String MessageParamChechsum = "checksum";
    public static final String MessageParamValue = "value";
    public static final String MessageParamBssid = "bssid";
    public static final String MessageParamSsid = "ssid";
    public static final String MessageParamEncryption = "encryption";
    public static final String MessageParamKey = "key";
    public static final String MessageParamSingal = "signal";
    public static final String MessageParamConnected = "bConnected";
    public static final String MessageParamStatus = "status";
    public static final String MessageParamValueId = "valueId";
    public static final String MessageParamActiveStartTime = "activeStartTime";
    public static final String MessageParamActiveEndTime = "activeEndTime";
    public static final String MessageParamStartTime = "startTime";
    public static final String MessageParamEndTime = "endTime";
    public static final String MessageParamRepeatType = "repeatType";
    public static final String MessageParamRepeat = "repeat";
    public static final String MessageParamValueListNum = "valueListNum";
    public static final String MessageParamValueList = "valueList";
    public static final String MessageParamTimezone = "timezone";

    /**
     * Keys of one motion region entry inside valueList.
     */
    public static final String MessageParamRegionId = "id";
    public static final String MessageParamRegionLeft = "left";
    public static final String MessageParamRegionRight = "right";
    public static final String MessageParamRegionTop = "top";
    public static final String MessageParamRegionBottom = "bottom";
    public static final String MessageParamRegionSensitive = "sensitivity";
    public static final String MessageParamRegionEnable = "enable";

    public static final String MessageParamMagicZoomXOffset = "xOffset";
    public static final String MessageParamMagicZoomYOffset = "yOffset";
    public static final String MessageParamMagicZoomRatio = "ratio";

    public static final String MessageParamBatteryMode = "batteryMode";
    public static final String MessageParamBatteryValue = "batteryValue";

    public static final String MessageParamFilePath = "path";
    public static final String MessageParamFileName = "name";

    public static final String MessageParamAccount = "account";
    public static final String MessageParamPassword = "password";

    public static final String MessageParamPtzPan = "pan";
    public static final String MessageParamPtzTilt = "tilt";

    /**
     * Keys inside msgContent of a reply from a camera.
     */
    public static final String ResponseCode = "response";
    public static final String ResponseRequest = "responseRequest";
    public static final String ResponseParams = "responseParams";
    public static final String ResponseSubrequest = "responseSubRequest";
    public static final String ResponseSize = "size";
    public static final String ResponseTotalSize = "totalSize";

    /**
     * All members are static, so the class is never instantiated.
     */
    private XmppMessageManager() {
    }

    /**
     * Returns whatever SendXmppMessageTask.start() yields for this camera and request.
     */
    public static IXmppResponse sendXmppMessage(String cameraId, IXmppRequest request) {
        return new SendXmppMessageTask(cameraId, request).start();
    }

    /**
     * Returns null for a null object or for a class that declares no fields, whereas
     * buildNestedJson returns {} in those cases.
     */
    public static String formatObjectToJson(Object obj) {
        if (obj == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        // getDeclaredFields lists only the fields declared on the runtime class, private and
        // static ones included, and no inherited ones; a subclass instance yields only the
        // subclass's own fields.
        Field[] fields = obj.getClass().getDeclaredFields();
        if ((fields == null) || (fields.length <= 0)) {
            return null;
        }
        for (Field field : fields) {
            try {
                field.setAccessible(true);

                Object childObj = field.get(obj);
                if (childObj == null) {
                    // A null field is written as the four-character string "null", not as a JSON
                    // null, so its key is still present.
                    json.put(field.getName(), String.valueOf(childObj));
                } else if (isSimpleValue(childObj)) {
                    json.put(field.getName(), childObj);
                } else {
                    // Seeded with the top-level class, so a field of a child that points back at
                    // an object of this class is skipped one level down.
                    ArrayList<Class<?>> ignoredList = new ArrayList<Class<?>>();
                    ignoredList.add(obj.getClass());
                    // The nested result is a string, so the parent stores it as an escaped string
                    // value: a field f holding an object with x=1 comes out as "f":"{\"x\":1}".
                    json.put(field.getName(), buildNestedJson(ignoredList, childObj));
                }
            } catch (Exception ex) {
                Log.info("XMPPMESSAGEMANAGER", ex, "formatObjectToJson occur unexpectd error");
            }
        }

        return json.toString();
    }

    /**
     * Only boxed primitives and String count as simple; arrays, collections, enums and other
     * objects go through buildNestedJson instead.
     */
    private static boolean isSimpleValue(Object obj) {
        return (obj instanceof Integer)
                || (obj instanceof Double)
                || (obj instanceof Float)
                || (obj instanceof Character)
                || (obj instanceof Byte)
                || (obj instanceof Short)
                || (obj instanceof Long)
                || (obj instanceof String)
                || (obj instanceof Boolean);
    }

    private static String buildNestedJson(List<Class<?>> ignoredList, Object obj) {
        JSONObject json = new JSONObject();
        if (obj == null) {
            return json.toString();
        }
        Field[] fields = obj.getClass().getDeclaredFields();
        if ((fields == null) || (fields.length <= 0)) {
            return json.toString();
        }
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object childObj = field.get(obj);
                if (childObj == null) {
                    json.put(field.getName(), String.valueOf(childObj));
                } else if (isSimpleValue(childObj)) {
                    json.put(field.getName(), childObj);
                } else {
                    // Exclude master object
                    if (ignoredList.contains(childObj.getClass())) {
                        continue;
                    }
                    // Each branch gets its own copy, so siblings never see each other's classes,
                    // and each level adds the current object's class. Example: A holds B and B
                    // holds a reference to its A; at B the list is [A], so that field is skipped.
                    ArrayList<Class<?>> childIgnoredList = new ArrayList<Class<?>>();
                    childIgnoredList.addAll(ignoredList);
                    childIgnoredList.add(obj.getClass());

                    json.put(field.getName(), buildNestedJson(childIgnoredList, childObj));
                }
            } catch (Exception ex) {
                Log.info("XMPPMESSAGEMANAGER", ex, "formatObjectToJson with igored class occur unexpectd error");
            }
        }

        return json.toString();
    }

}
