/*
 * Builds an update command for a camera. The constructor stores the URL, URL type and checksum,
 * and the overridden toJsonString writes them under the base envelope. Because that override
 * replaces the reflective form, the inner holder classes are never serialized by reflection.
 */
package com.arcsoft.closeli.xmpp;

import com.arcsoft.closeli.Log;

import org.json.JSONObject;

/**
 * A fixed Request_AutoUpdate carrying url, urlType and checksum.
 */
public class XmppUpdateRequest extends XmppRequest {
    private UpdateContent content = new UpdateContent();

    private class UpdateParams {
        private String url;
        private int urlType;
        private String checksum;
    }

    private class UpdateContent {
        /**
         * The -1 is always replaced by the constructor.
         */
        private int request = -1;
        private UpdateParams params = new UpdateParams();
    }

    public XmppUpdateRequest(String url, int urlType, String checksum) {
        super();

        // This is the same 0 the base constructor already set; no 60000 timeout is applied here,
        // unlike settings requests.
        super.setTimeout(0);
        content.request = XmppDef.Request_AutoUpdate;
        content.params.url = url;
        content.params.urlType = urlType;
        content.params.checksum = checksum;
    }

    /**
     * Produces msgContent {request: Request_AutoUpdate, requestParams {url, urltype, checksum}}
     * with no subRequest key. A null url or checksum drops its key.
     */
    @Override
    public String toJsonString() {
        JSONObject json = super.toJsonObject();
        try {
            JSONObject jsonContent = new JSONObject();
            // jsonContent becomes the requestParams object, and jsonParams, built next, is the
            // msgContent that wraps it.
            jsonContent.put(XmppMessageManager.MessageParamUrl, content.params.url);
            jsonContent.put(XmppMessageManager.MessageParamUrlType, content.params.urlType);
            jsonContent.put(XmppMessageManager.MessageParamChechsum, content.params.checksum);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put(XmppMessageManager.MessageRequst, content.request);
            jsonParams.put(XmppMessageManager.MessageParam, jsonContent);

            json.put(XmppMessageManager.MessageContent, jsonParams);
        } catch (Exception ex) {
            // On failure the envelope is returned without msgContent.
            Log.info("XmppUpdateRequest", ex, "toJsonString error");
        }

        return json.toString();
    }
}
