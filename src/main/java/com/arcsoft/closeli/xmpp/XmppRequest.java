/*
 * Base for outgoing camera requests. It fixes the envelope values at construction, and
 * toJsonObject writes them; subclasses add their own msgContent on top of it. getRequest and
 * getSubrequest return -1 here and are overridden by subclasses that carry codes.
 */
package com.arcsoft.closeli.xmpp;

import com.arcsoft.closeli.Log;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppRequest implements IXmppRequest {
    private int session;
    private int sequence;
    private long timestamp;
    private String category;
    private int timeout;

    public XmppRequest() {
        this.timeout = 0;

        long time = System.currentTimeMillis();
        // Unseeded, so requests made in the same millisecond get different sessions.
        Random random = new Random();
        // The session falls in 0..Integer.MAX_VALUE-1; the sequence starts at 0 and nothing here
        // advances it.
        this.session = random.nextInt(Integer.MAX_VALUE);
        this.sequence = 0;
        this.timestamp = time;
        this.category = XmppMessageManager.DefaultCategory;
    }

    public int getRequest() {
        return -1;
    }

    public int getSubrequest() {
        return -1;
    }

    public int getSession() {
        return session;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Reflective form of this object's own declared fields; for a plain XmppRequest these are
     * session, sequence, timestamp, category and timeout.
     */
    public String toJsonString() {
        return XmppMessageManager.formatObjectToJson(this);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(XmppMessageManager.MessageSession, session);
            json.put(XmppMessageManager.MessageSequence, sequence);
            json.put(XmppMessageManager.MessageCategory, category);
            json.put(XmppMessageManager.MessageTimestamp, timestamp);
        } catch (JSONException ex) {
            Log.info("XmppRequest", ex, "XmppRequest toJsonObject error");
        }

        return json;
    }
}
