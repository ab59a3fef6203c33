/*
 * Holds the outcome of adding a camera: a numeric code, the device id and an optional CameraInfo.
 */
package com.arcsoft.closeli.addcamera;

import com.arcsoft.closeli.model.CameraInfo;

public class AddCameraResult {

	public static final int SUCCESS = 0;
	public static final int NO_SMARTLINK_RESPONSE = 4099;
	public static final int WORK_PASSWORD_CONVERT_ERROR = 4097;
	public static final int CLOUD_NOT_INIT = 4100;
	public static final int NOT_LOGGED_IN = 4102;
	public static final int SMARTLINK_ALREADY_STARTED = 4112;
    public static final int WRONG_SMARTLINK_RESPONSE = 4106;

	/**
	 * SUCCESS (0), one of the 4097–4112 constants above, or -1 while AddCameraBySmartLinkTask is
	 * still waiting for a reply.
	 */
	private int code;
	private String deviceId;
	private CameraInfo cameraInfo;

	public AddCameraResult(int code, String deviceId) {
		this.code = code;
		this.deviceId = deviceId;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setCameraInfo(CameraInfo info) {
		cameraInfo = info;
	}

	/**
	 * Returns whatever setCameraInfo stored, or null until it is called.
	 */
	public CameraInfo getDeviceInfo() {
		return cameraInfo;
	}

}
