/*
 * Builds video clip records from either a JSON object or a native file-info struct, and turns them
 * into server URLs. Both parse methods return null unless the file type is 100 and the upload
 * status is 1, so callers must check for null. Each URL getter reads the current token from
 * CloudManager on every call and passes it to buildUrl. buildUrl joins the record's download
 * server, the app key from CoreCloudAPI and the file id.
 */
package com.arcsoft.closeli.model;

import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.arcsoft.coreapi.sdk.CoreCloudDef;

import org.json.JSONObject;

public class VideoClipInfo {
	private String fileId;
	private String fileName;
	private int fileType;
	private int uploadStatus;
	private long size;
	private String downloadServer;
	private long createTime;
	private String duration;
	private int version;

	/**
	 * The opt methods give "" or 0 for missing keys. So a JSON object without fileType gets type 0
	 * and the method returns null. All fields are filled before the check, and a rejected record
	 * is simply discarded.
	 */
	public static VideoClipInfo parse(JSONObject jsonFileInfo) {
		if (null != jsonFileInfo) {
			VideoClipInfo clipInfo = new VideoClipInfo();
			clipInfo.fileName = jsonFileInfo.optString("fileName");
			clipInfo.fileId = jsonFileInfo.optString("fileId");
			clipInfo.fileType = jsonFileInfo.optInt("fileType");
			clipInfo.uploadStatus = jsonFileInfo.optInt("uploadStatus");
			clipInfo.size = jsonFileInfo.optLong("size");
			clipInfo.downloadServer = jsonFileInfo
					.optString("downloadServer");
			clipInfo.createTime = jsonFileInfo.optLong("createTime");
			clipInfo.duration = jsonFileInfo.optString("duration");
			clipInfo.version = jsonFileInfo.optInt("version");

			// Only finished video clip uploads are accepted
			if (clipInfo.fileType == 100
					&& clipInfo.uploadStatus == 1) {
				return clipInfo;
			}
		}

		return null;
	}

	/**
	 * The acceptance check runs before any copying, so no object is built for null or rejected
	 * input.
	 */
	public static VideoClipInfo parse(CoreCloudDef.CoreFileInfo coreInfo) {
		if (coreInfo == null
				|| coreInfo.dwFileType != 100
				|| coreInfo.eUploadStatus != 1) {
			return null;
		}

		VideoClipInfo info = new VideoClipInfo();

		info.fileName = coreInfo.szName;
		info.fileId = coreInfo.szFileID;
		info.fileType = coreInfo.dwFileType;
		info.uploadStatus = coreInfo.eUploadStatus;
		info.size = coreInfo.llSize;
		info.downloadServer = coreInfo.szDownloadServer;
		info.createTime = coreInfo.ulCreateTime;
		info.duration = coreInfo.szDuration;
		info.version = coreInfo.lVersion;

		return info;
	}

	public String getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return size;
	}

	public int getFileVersion() {
		return version;
	}

	public String getFileDuration() {
		return duration;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getThumbnailUrl() {
		return buildUrl(CloudManager.getInstance().getToken(), false);
	}

	public String getPlayingUrl() {
		return buildUrl(CloudManager.getInstance().getToken(), true);
	}

	/**
	 * It builds exactly the same URL as getPlayingUrl, since both pass true.
	 */
	public String getDownloadUrl() {
		return buildUrl(CloudManager.getInstance().getToken(), true);
	}

	/**
	 * With downloadFile true and version 3, the result is downloadServer +
	 * "/core/v1/file/download?client_id=" + appKey + "&token=" + token + "&fileId=" + fileId +
	 * "&version=3". The thumbnail form uses "thumbnail" and has no version part.
	 */
	private String buildUrl(String token, boolean downloadFile) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(downloadServer);
		urlBuilder.append("/core/v1/file/").append(downloadFile ? "download" : "thumbnail").append("?client_id=");
		urlBuilder.append(CoreCloudAPI.getInstance().getAppKey());
		urlBuilder.append("&token=").append(token).append("&fileId=");
		urlBuilder.append(fileId).append(downloadFile ? "&version=" + version : "");

		return urlBuilder.toString();
	}
}
