/*
 * Parses a camera's reply to a pan/tilt command. The base constructor reads the envelope, and then
 * this constructor parses msgContent a second time into PtzResponseContent. The overridden getters
 * answer from that copy, which also reads responseSubRequest. getPtzInfo yields the reported pan
 * and tilt when the reply carries them.
 */
package com.arcsoft.closeli.xmpp;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.PtzPositionInfo;

import org.json.JSONObject;

public class XmppPtzResponse extends XmppResponse {
    private PtzResponseContent ptzContent;

    public XmppPtzResponse(String cameraId, String jsonString) {
        super(cameraId, jsonString);

        // Created before the try, so a parse failure leaves the getters returning RESPONSE_UNKNOWN
        // and -1, and getPtzInfo returning null.
        ptzContent = new PtzResponseContent();
        try {
            JSONObject json = new JSONObject(jsonString);
            // A missing msgContent passes null, and parse then keeps every default.
            ptzContent.parse(json.optJSONObject(XmppMessageManager.MessageContent));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class PtzResponseContent {
        private final String logTag = "MessageContent";

        private int response = ErrorDef.RESPONSE_UNKNOWN;
        private int responseRequest = -1;
        private int responseSubRequest = -1;
        private PtzPositionHolder positionHolder;

        public PtzResponseContent() {
            positionHolder = new PtzPositionHolder();
        }

        public void parse(JSONObject json) {
            if (json != null) {
                response = json.optInt(XmppMessageManager.ResponseCode, ErrorDef.RESPONSE_UNKNOWN);
                responseRequest = json.optInt(XmppMessageManager.ResponseRequest, -1);
                responseSubRequest = json.optInt(XmppMessageManager.ResponseSubrequest, -1);

                // The position is read only for Request_Get or Subrequest_LensPanPreset. Otherwise
                // getPtzInfo() returns null.
                if ((responseRequest == XmppDef.Request_Get) || (responseSubRequest == XmppDef.Subrequest_LensPanPreset)) {
                    positionHolder.parse(json.optJSONObject(XmppMessageManager.ResponseParams));
                }
            }

            // Logs even when json is null, in which case it shows the defaults.
            Log.d(logTag, String.format("%s, %s", response, responseRequest));
        }

        public int getResponse() {
            return response;
        }

        public int getResponseRequest() {
            return responseRequest;
        }

        public int getResponseSubrequest() {
            return responseSubRequest;
        }

        public PtzPositionInfo getPtzInfo() {
            return positionHolder.getPosition();
        }
    }

    private class PtzPositionHolder {
        private PtzPositionInfo position;

        public void parse(JSONObject json) {
            if (json != null) {
                // A null json leaves position null, so getPtzInfo returns null.
                position = new PtzPositionInfo();
                // A missing pan or tilt reads as 0 through optInt, so a params object without them
                // still gives a position of 0, 0.
                position.setPan(json.optInt(XmppMessageManager.MessageParamPtzPan));
                position.setTilt(json.optInt(XmppMessageManager.MessageParamPtzTilt));
            }
        }

        public PtzPositionInfo getPosition() {
            return position;
        }
    }

    @Override
    public int getResponse() {
        return ptzContent.getResponse();
    }

    @Override
    public int getResponseRequest() {
        return ptzContent.getResponseRequest();
    }

    @Override
    public int getResponseSubrequest() {
        return ptzContent.getResponseSubrequest();
    }

    public PtzPositionInfo getPtzInfo() {
        return ptzContent.getPtzInfo();
    }
}
