package com.arcsoft.closeli.wifi;

import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.WifiAccountInfo;

/**
 * 摄像机WiFi管理
 */
public class CameraWiFiManager {
	
	/**
	 * 获取摄像机WiFi列表
	 * @param cameraInfo		摄像机信息
	 * @return WiFi列表结果
	 */
	public static GetCameraWiFiListResult getCameraWiFiList(CameraInfo cameraInfo) {
		// Runs on the calling thread and returns only when the task's send call returns.
		return new GetCameraWiFiListTask(cameraInfo).execute();
	}

	/**
	 * 设置摄像机WiFi账号信息
	 * @param cameraInfo		摄像机信息
	 * @param wifiAccountInfo		WiFi账号信息
	 * @return 错误码
	 */
	public static int setCameraWiFiAccount(CameraInfo cameraInfo, WifiAccountInfo wifiAccountInfo) {
		// The task sends with a zero timeout, so the returned code reflects the send, not whether
		// the camera joined the network.
		return new SetCameraWiFiAccountTask(cameraInfo, wifiAccountInfo).execute();
	}

}
