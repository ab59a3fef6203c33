/*
 * Parses a message from a camera into envelope fields and a ResponseContent, and the constructor
 * used decides how msgContent is read. The int form treats it as an incoming request: request and
 * subRequest come from the message and the response code from the caller. The cameraId form treats
 * it as a reply and reads response and responseRequest. Subclasses call the cameraId form, then
 * parse msgContent again for their own fields.
 */
package com.arcsoft.closeli.xmpp;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;

import org.json.JSONObject;

/**
 * On a parse failure the error is logged and the fields keep their defaults: 0, null, response
 * RESPONSE_UNKNOWN and request -1.
 */
public class XmppResponse implements IXmppResponse {
    private int session;
    private int sequence;
    private long timestamp;
    private String category;
    private String srcId;

    private ResponseContent content = new ResponseContent();

    public XmppResponse(int response, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            this.session = json.optInt(XmppMessageManager.MessageSession);
            this.sequence = json.optInt(XmppMessageManager.MessageSequence);
            // A message without a timestamp gets the time at which it was parsed.
            this.timestamp = json.optLong(XmppMessageManager.MessageTimestamp, System.currentTimeMillis());
            this.category = json.optString(XmppMessageManager.MessageCategory);
            // The caller's response code is kept only when msgContent is present; otherwise
            // response stays RESPONSE_UNKNOWN.
            this.content.parseRequest(response, json.optJSONObject(XmppMessageManager.MessageContent));

            // This constructor never sets srcId, so the log shows null and getSrcId returns null.
            Log.d("XMPPRESPONSE", String.format("%s, %s, %s, %s, %s", srcId, session, sequence, timestamp, category));
        } catch (Exception ex) {
            Log.info("XMPPRESPONSE", ex, "XmppResponse construct exception");
        }
    }

    public XmppResponse(String cameraId, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            this.srcId = cameraId;
            this.session = json.optInt(XmppMessageManager.MessageSession);
            this.sequence = json.optInt(XmppMessageManager.MessageSequence);
            this.timestamp = json.optLong(XmppMessageManager.MessageTimestamp, System.currentTimeMillis());
            this.category = json.optString(XmppMessageManager.MessageCategory);
            this.content.parseResponse(json.optJSONObject(XmppMessageManager.MessageContent));

            Log.d("XMPPRESPONSE", String.format("%s, %s, %s, %s, %s", srcId, session, sequence, timestamp, category));
        } catch (Exception ex) {
            Log.info("XMPPRESPONSE", ex, "XmppResponse construct exception");
        }
    }

    public String getSrcId() {
        return srcId;
    }

    private class ResponseContent {
        private int response = ErrorDef.RESPONSE_UNKNOWN;
        private int request = -1;
        private int subRequest = -1;

        /**
         * subRequest is not read here, so after the cameraId constructor getResponseSubrequest
         * stays -1 unless a subclass overrides it.
         */
        public void parseResponse(JSONObject json) {
            if (json != null) {
                response = json.optInt(XmppMessageManager.ResponseCode, ErrorDef.RESPONSE_UNKNOWN);
                request = json.optInt(XmppMessageManager.ResponseRequest, -1);
            }

            Log.d("XMPPRESPONSE", String.format("%s", request));
        }

        public void parseRequest(int response, JSONObject json) {
            if (json != null) {
                this.response = response;
                // Reads the request keys (request, subRequest), not the reply keys that
                // parseResponse uses.
                request = json.optInt(XmppMessageManager.MessageRequst, -1);
                subRequest = json.optInt(XmppMessageManager.MessageSubrequest, -1);
            }
        }

        public int getResponse() {
            return response;
        }

        public int getRequest() {
            return request;
        }

        public int getSubrequest() {
            return subRequest;
        }
    }

    public int getResponse() {
        return content.getResponse();
    }

    public int getResponseRequest() {
        return content.getRequest();
    }

    public int getResponseSubrequest() {
        return content.getSubrequest();
    }

    public int getSession() {
        return session;
    }

    public int getSequence() {
        return sequence;
    }

}
