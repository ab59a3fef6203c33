/*
 * Ends a rotation begun by PtzContinuousMoveTask by sending the continuous-pan subrequest with
 * direction 0. It returns NOT_LOGIN or CAMERA_OFFLINE first when those checks fail.
 */
package com.arcsoft.closeli.ptz;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.xmpp.XmppDef;
import com.arcsoft.closeli.xmpp.XmppMessageManager;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;

class PtzStopTask {

	private final CameraInfo cameraInfo;

	public PtzStopTask(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}

	public int execute() {
		if (!CloudManager.getInstance().isLoggedIn()) {
			return ErrorDef.NOT_LOGIN;
		}
		if (!P2pManager.isCameraOnline(cameraInfo.getSrcId())) {
			return ErrorDef.CAMERA_OFFLINE;
		}
		// continuous action with direction 0 stops the rotation
		XmppSettingsRequest req = new XmppSettingsRequest(XmppDef.Request_Set, XmppDef.Subrequest_LensPanContinue, 0);
		req.setTimeout(0);
		return XmppMessageManager.sendXmppMessage(cameraInfo.getSrcId(), req)
				.getResponse();
	}
}
