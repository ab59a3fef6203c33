/*
 * Sends a camera new WiFi account details as a set request for the WiFi account subrequest and
 * returns the reply's code.
 */
package com.arcsoft.closeli.wifi;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.WifiAccountInfo;
import com.arcsoft.closeli.xmpp.IXmppRequest;
import com.arcsoft.closeli.xmpp.IXmppResponse;
import com.arcsoft.closeli.xmpp.XmppDef;
import com.arcsoft.closeli.xmpp.XmppMessageManager;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;

/**
 * 设置摄像机WiFi账号任务
 */
class SetCameraWiFiAccountTask {
	private CameraInfo cameraInfo; // 摄像机
	private WifiAccountInfo accountInfo; // WiFi账号信息

	public SetCameraWiFiAccountTask(CameraInfo cameraInfo,
			WifiAccountInfo accountInfo) {
		this.cameraInfo = cameraInfo;
		this.accountInfo = accountInfo;
	}

	public int execute() {
		Log.d("SETCAMERAWIFIACCOUNTTASK", "set WiFi account start");
		// 发送设置WiFi账号信息请求
		IXmppRequest request = new XmppSettingsRequest(
				XmppDef.Request_Set,
				XmppDef.Subrequest_WifiAccountInfo,
				this.accountInfo);
		// Because no reply is awaited, the returned code can only show whether the message went
		// out, not whether the camera accepted the new account or joined the network.
		request.setTimeout(0); // 不等待WiFi结果
		IXmppResponse response = XmppMessageManager.sendXmppMessage(cameraInfo.getSrcId(), request);
		Log.d("SETCAMERAWIFIACCOUNTTASK", String.format("set WiFi account end, result=[%s]", response.getResponse()));
		return response.getResponse();
	}
}
