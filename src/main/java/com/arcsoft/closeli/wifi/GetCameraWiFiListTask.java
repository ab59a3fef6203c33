/*
 * Asks a camera for the WiFi networks it reports. It sends a get request for the WiFi list
 * subrequest through XmppMessageManager, addressed by the camera's source id, and parses the reply
 * into a GetCameraWiFiListResult.
 */
package com.arcsoft.closeli.wifi;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.xmpp.IXmppResponse;
import com.arcsoft.closeli.xmpp.XmppDef;
import com.arcsoft.closeli.xmpp.XmppMessageManager;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;

/**
 * 获取摄像机WiFi列表任务
 */
class GetCameraWiFiListTask {
	private CameraInfo cameraInfo; // 摄像机信息
	
	public GetCameraWiFiListTask(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}
	
	public GetCameraWiFiListResult execute() {
		Log.d("GETCAMERAWIFILISTTASK", "get camera WiFi list start.");
		// 发送获取WiFi列表请求
		XmppSettingsRequest request = new XmppSettingsRequest(
				XmppDef.Request_Get,
				XmppDef.Subrequest_WifiList);
		IXmppResponse response = XmppMessageManager.sendXmppMessage(cameraInfo.getSrcId(), request);
		// 转换为WIFI列表结果返回
		GetCameraWiFiListResult result = GetCameraWiFiListResult.parse(response);
		Log.d("GETCAMERAWIFILISTTASK", String.format("get camera WiFi list end, result=[%s]", result.getCode()));
		
		// Callers should read getCode before getWiFiList, which stays null for any non-zero code.
		return result;
	}

}
