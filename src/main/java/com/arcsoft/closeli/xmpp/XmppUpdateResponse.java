/*
 * Parses the JSON body of an XMPP update reply into a response code, a request code and two size
 * counters, which callers read through getters. Parsing runs once, in the constructor. If the
 * content is not valid JSON, the error is logged and the defaults stay in place: an unknown
 * response, a request of -1 and zero sizes.
 */
package com.arcsoft.closeli.xmpp;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;

import org.json.JSONObject;

class XmppUpdateResponse extends XmppResponse {
	private int response = ErrorDef.RESPONSE_UNKNOWN;
	private int responseRequest = -1;
	private int size;
	private int totalSize;
	
	public XmppUpdateResponse(String jid, String content) {
		super(jid, content);
		
		try {
			JSONObject jobj = new JSONObject(content);
			// optJSONObject yields null when "msgContent" is absent or is not an object, and
			// parseMsgContent then returns early, keeping the defaults.
			parseMsgContent(jobj.optJSONObject("msgContent"));
		} catch (Exception e) {
			Log.info("XMPPUPDATERESPONSE", e, "XmppUpdateResponse error");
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
	
	public int getSize() {
		return size;
	}
	
	public int getTotalSize() {
		return totalSize;
	}
	
	/**
	 * Calling this again overwrites both codes, but the sizes change only when "responseParams" is
	 * present.
	 */
	public void parseMsgContent(JSONObject msgContent) {
		if (msgContent == null)
		{
			return;
		}
		response = msgContent.optInt("response", ErrorDef.RESPONSE_UNKNOWN);
		responseRequest = msgContent.optInt("responseRequest", -1);
		Log.d("XMPPUPDATERESPONSE", String.format("%s, %s", response, responseRequest));
		JSONObject responseParams = msgContent.optJSONObject("responseParams");
		if (responseParams != null)
		{
			// optInt without a default gives 0 for a missing or non-numeric field.
			size = responseParams.optInt("size");
			totalSize = responseParams.optInt("totalSize");
			Log.d("XMPPUPDATERESPONSE", String.format("size: %s, totalSize: %s", size, totalSize));
		}
	}
}
