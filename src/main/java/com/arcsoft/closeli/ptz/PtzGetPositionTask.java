package com.arcsoft.closeli.ptz;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.xmpp.IXmppResponse;
import com.arcsoft.closeli.xmpp.XmppDef;
import com.arcsoft.closeli.xmpp.XmppMessageManager;
import com.arcsoft.closeli.xmpp.XmppPtzResponse;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;

class PtzGetPositionTask {

	private final CameraInfo cameraInfo;

	public PtzGetPositionTask(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}

	public GetPtzPositionResult execute() {
		GetPtzPositionResult result = new GetPtzPositionResult();
		if (!CloudManager.getInstance().isLoggedIn()) {
			result.setCode(ErrorDef.NOT_LOGIN);
			return result;
		}
		if (!P2pManager.isCameraOnline(cameraInfo.getSrcId())) {
			result.setCode(ErrorDef.CAMERA_OFFLINE);
			return result;
		}
		// position read back: the camera answers with its pan and tilt
		XmppSettingsRequest req = new XmppSettingsRequest(XmppDef.Request_Get, XmppDef.Subrequest_LensPanPreset);
		IXmppResponse response = XmppMessageManager.sendXmppMessage(cameraInfo.getSrcId(), req);
		result.setCode(response.getResponse());
		if (response instanceof XmppPtzResponse) {
			result.setPtzPositionInfo(((XmppPtzResponse) response).getPtzInfo());
		}
		return result;
	}
}
