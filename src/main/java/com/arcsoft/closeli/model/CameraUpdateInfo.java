/*
 * Captures one camera's update check result: current and new firmware and app versions, download
 * URL, URL type, checksum and update type. Instances come only from parse, because the constructor
 * is private. CameraInfo reads the URL, type and checksum from it to build its update request.
 */
package com.arcsoft.closeli.model;

import android.text.TextUtils;

import com.arcsoft.esd.CheckCameraRet;

public class CameraUpdateInfo {
    /**
     * parse copies iUrlType as given and does not check it against these values.
     */
    public static final int UrlType_Firmware = 0x01;
    public static final int UrlType_App = 0x02;
	
	/**
	 * Returns null for an empty srcId or a null check result. Update type 1 maps to Available, 2
	 * maps to ForceUpdate, and every other value maps to NotAvailable.
	 */
	public static CameraUpdateInfo parse(String srcId, CheckCameraRet checkCameraRet) {
		if (TextUtils.isEmpty(srcId) || checkCameraRet == null) {
			return null;
		}
		CameraUpdateInfo updateInfo = new CameraUpdateInfo();
		updateInfo.srcId = srcId;
		updateInfo.currentAppVersion = checkCameraRet.sCCameraAppVersion;
		updateInfo.currentFirmwareVersion = checkCameraRet.sCFirmwareVersion;
		updateInfo.newAppVersion = checkCameraRet.sNCameraAppVersion;
		updateInfo.newFirmwareVersion = checkCameraRet.sNFirmwareVersion;
		updateInfo.checksum = checkCameraRet.sChecksum;
		updateInfo.updateUrl = checkCameraRet.sUrl;
		updateInfo.urlType = checkCameraRet.iUrlType;
		if (checkCameraRet.iUpdateType == 1) {
			updateInfo.updateType = UpdateType.Available;
		} else if (checkCameraRet.iUpdateType == 2) {
			updateInfo.updateType = UpdateType.ForceUpdate;
		} else {
			updateInfo.updateType = UpdateType.NotAvailable;
		}
		return updateInfo;
	}

	public enum UpdateType {
		NotAvailable,
		Available,
		ForceUpdate,
		/**
		 * parse never yields this value; CameraInfo returns it when no update info is attached.
		 */
		Unknown,
	}

	private String srcId;

	private String currentFirmwareVersion;

	private String newFirmwareVersion;

	private String updateUrl;

	private String checksum;

	private UpdateType updateType;
	
	private String currentAppVersion;
	private String newAppVersion;
	
	private int urlType;

	private CameraUpdateInfo() {
		// Nothing to do here.
	}
	
	public String getSrcId() {
		return srcId;
	}

	public String getCurrentFirmwareVersion() {
		return currentFirmwareVersion;
	}

	public String getCurrentAppVersion() {
		return currentAppVersion;
	}

	public String getNewFirmwareVersion() {
		return newFirmwareVersion;
	}
	
	public String getNewAppVersion() {
		return newAppVersion;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getChecksum() {
		return checksum;
	}

	public UpdateType getUpdateType() {
		return updateType;
	}
	
	public int getUrlType() {
		return urlType;
	}
}
