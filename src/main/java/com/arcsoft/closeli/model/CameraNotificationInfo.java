package com.arcsoft.closeli.model;

/**
 * A notification the push service sent for a camera.
 */
public class CameraNotificationInfo {
	private String srcId;
	private String title;
	private String content;

	public CameraNotificationInfo(String srcId, String title, String content) {
		this.srcId = srcId;
		this.title = title;
		this.content = content;
	}

	public String getSrcId() {
		return srcId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
