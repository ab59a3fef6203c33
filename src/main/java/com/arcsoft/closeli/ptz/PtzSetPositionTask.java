/*
 * Moves a camera to an absolute pan and tilt taken from a PtzPositionInfo, using the preset-pan
 * subrequest, and returns the response code. If the user is not logged in or the camera is
 * offline, an ErrorDef code is returned instead.
 */
package com.arcsoft.closeli.ptz;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.PtzPositionInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.xmpp.XmppDef;
import com.arcsoft.closeli.xmpp.XmppMessageManager;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;

class PtzSetPositionTask {

	private final CameraInfo cameraInfo;
	private PtzPositionInfo position;

	public PtzSetPositionTask(CameraInfo cameraInfo, PtzPositionInfo position) {
		this.cameraInfo = cameraInfo;
		this.position = position;
	}

	public int execute() {
		if (!CloudManager.getInstance().isLoggedIn()) {
			return ErrorDef.NOT_LOGIN;
		}
		if (!P2pManager.isCameraOnline(cameraInfo.getSrcId())) {
			return ErrorDef.CAMERA_OFFLINE;
		}
		// move to absolute pan/tilt position
		XmppSettingsRequest req = new XmppSettingsRequest(XmppDef.Request_Set, XmppDef.Subrequest_LensPanPreset,
				position.getPan(), position.getTilt());
		req.setTimeout(0);
		return XmppMessageManager.sendXmppMessage(cameraInfo.getSrcId(), req)
				.getResponse();
	}

}
