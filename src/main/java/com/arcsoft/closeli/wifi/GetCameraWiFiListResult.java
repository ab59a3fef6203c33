/*
 * Turns a camera's reply to the WiFi list request into an error code plus, when the code is zero,
 * the camera's WiFi list; parse is the only way to build one because the constructor is private.
 */
package com.arcsoft.closeli.wifi;

import com.arcsoft.closeli.model.WifiAccountInfo;
import com.arcsoft.closeli.xmpp.IXmppResponse;
import com.arcsoft.closeli.xmpp.XmppSettingsResponse;

import java.util.List;

/**
 * 获取摄像机WiFi列表结果
 */
public class GetCameraWiFiListResult {
	private int code; // 错误码
	private List<WifiAccountInfo> wifiList; // wifi列表

	private GetCameraWiFiListResult() {
	}

	/**
	 * 解析IXmppResponse获取摄像机WiFi列表结果
	 * 
	 * @param response
	 *            IXmppResponse
	 * @return 摄像机WiFi列表结果
	 */
	public static GetCameraWiFiListResult parse(IXmppResponse response) {
		if (null != response) {
			GetCameraWiFiListResult result = new GetCameraWiFiListResult();
			result.code = response.getResponse();
			// Only a zero code leads to the cast to XmppSettingsResponse and the list read, so any
			// other code leaves wifiList null.
			if (response.getResponse() == 0) {
				XmppSettingsResponse settingsResponse = (XmppSettingsResponse)response;
				result.wifiList = settingsResponse.getWifiList();
			}
			return result;
		}
		// A null reply yields null rather than a result carrying an error code.
		return null;
	}

	/**
	 * 返回错误码
	 * 
	 * @return 错误码
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * 返回wifi列表
	 * 
	 * @return wifi列表
	 */
	public List<WifiAccountInfo> getWiFiList() {
		return this.wifiList;
	}
}
