/*
 * Parses a camera's reply to a settings command. The base constructor reads the envelope, then
 * msgContent is parsed again here into this class's own response code, request and subrequest. The
 * overridden getters return those in place of the base ones. Depending on the codes, the params
 * become a Wi-Fi list or a decoded text message.
 */
package com.arcsoft.closeli.xmpp;

import android.text.TextUtils;
import android.util.Base64;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.WifiAccountInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmppSettingsResponse extends XmppResponse {
    /**
     * These shadow the base values and stay at these defaults when msgContent is missing or the
     * JSON fails to parse.
     */
    private int response = ErrorDef.RESPONSE_UNKNOWN;
    private int responseRequest = -1;
    private int responseSubRequest = -1;

    private List<WifiAccountInfo> wifiList;
    private String message;

    public XmppSettingsResponse(String cameraId, String jsonString) {
        super(cameraId, jsonString);

        try {
            JSONObject json = new JSONObject(jsonString);

            JSONObject jsonContent = json.optJSONObject(XmppMessageManager.MessageContent);
            parseContent(jsonContent);

        } catch (Exception ex) {
            Log.info("XMPPSETTINGSRESPONSE", ex, "XmppSettingsResponse error");
        }
    }

    @Override
    public int getResponse() {
        return response;
    }

    @Override
    public int getResponseRequest() {
        return responseRequest;
    }

    @Override
    public int getResponseSubrequest() {
        return responseSubRequest;
    }

    public List<WifiAccountInfo> getWifiList() {
        return wifiList;
    }

    public String getMessage() {
        return message;
    }

    private void parseResponseParams(JSONObject json) {
        if (json == null)
            return;

        // optString returns "" for a missing key, which isEmpty rejects, so message stays null.
        String base64 = json.optString(XmppMessageManager.MessageParamValue);
        if (!TextUtils.isEmpty(base64)) {
            try {
                // If the string is not valid Base64, decode throws IllegalArgumentException. It is
                // not caught here and reaches the constructor's catch, leaving message null while
                // the codes are already set.
                byte[] b = Base64.decode(base64, Base64.NO_WRAP);
                message = new String(b, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Log.info("XMPPSETTINGSRESPONSE", ex, "ResponseParams parseFromJsonn() error");
            }
        }
    }

    private void parseWifiList(JSONArray jsonWifiList) {
        if (jsonWifiList == null)
            return;

        // An empty array gives an empty list; a missing or non-array params value leaves wifiList
        // null.
        wifiList = new ArrayList<WifiAccountInfo>();
        for (int i = 0, size = jsonWifiList.length(); i < size; i++) {
            JSONObject jsonWifi = jsonWifiList.optJSONObject(i);
            // Entries that are not objects are skipped; missing strings read as "" and missing
            // ints as 0.
            if (jsonWifi != null) {
                String bssid = jsonWifi.optString(XmppMessageManager.MessageParamBssid);
                String ssid = jsonWifi.optString(XmppMessageManager.MessageParamSsid);
                int signal = jsonWifi.optInt(XmppMessageManager.MessageParamSingal);
                String encryption = jsonWifi.optString(XmppMessageManager.MessageParamEncryption);
                int connected = jsonWifi.optInt(XmppMessageManager.MessageParamConnected);

                wifiList.add(new WifiAccountInfo(bssid, ssid, signal, encryption, connected));
            }
        }
    }

    private void parseContent(JSONObject json) {
        if (json == null)
            return;

        response = json.optInt(XmppMessageManager.ResponseCode, ErrorDef.RESPONSE_UNKNOWN);
        responseRequest = json.optInt(XmppMessageManager.ResponseRequest, -1);
        responseSubRequest = json.optInt(XmppMessageManager.ResponseSubrequest, -1);
        Log.d("XMPPSETTINGSRESPONSE", String.format("%s, %s", response, responseRequest));

        // Request_Get or Subrequest_WifiList expects params as an array; Request_Customized expects
        // an object. A params value of the other type reads as null, and nothing is parsed.
        if ((responseRequest == XmppDef.Request_Get)
                || (responseSubRequest == XmppDef.Subrequest_WifiList)) {
            // optJSONArray returns null when params is absent or is an object, and parseWifiList
            // then does nothing.
            parseWifiList(json.optJSONArray(XmppMessageManager.ResponseParams));
        } else if (responseRequest == XmppDef.Request_Customized) {
            parseResponseParams(json.optJSONObject(XmppMessageManager.ResponseParams));
        }
    }
}
