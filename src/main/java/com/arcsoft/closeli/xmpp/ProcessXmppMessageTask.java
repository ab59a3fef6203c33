/*
 * Parses one incoming camera message from JSON, wraps it in a type chosen by its request codes,
 * and hands it to the registered camera message listeners on the main thread. start reads
 * responseRequest, request and subRequest from msgContent, builds the wrapper, and posts
 * notifyListeners to a main-looper handler. notifyListeners picks a MessageType, sometimes
 * converting the wrapper into a model object first. A failure while parsing or building in start
 * is logged, and nothing is dispatched.
 */
package com.arcsoft.closeli.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraMessageInfo;
import com.arcsoft.closeli.model.CustomizedMessageInfo;
import com.arcsoft.closeli.model.DownloadProgressInfo;
import com.arcsoft.closeli.model.MechanicalShutterInfo;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.P2pManager;

import org.json.JSONObject;

/**
 * 处理XMPP消息任务
 */
public class ProcessXmppMessageTask {
	private String srcId; // 摄像机源ID
	private String json; // 消息数据
	
	/**
	 * Shared by all instances and bound to the main looper, so listener callbacks run on the UI
	 * thread whichever thread calls start.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	
	public ProcessXmppMessageTask(String srcId, String json) {
		this.srcId = srcId;
		this.json = json;
	}

	public void start() {
		try {
			Object response = null;
			JSONObject object = new JSONObject(json);
			// A message without a msgContent object throws here and is logged by the catch below;
			// integer keys that are absent read as 0.
			final int responseRequest = object.optJSONObject("msgContent").optInt("responseRequest");
			final int request = object.optJSONObject("msgContent").optInt("request");
			final int subRequest = object.optJSONObject("msgContent").optInt("subRequest");
			Log.d("PROCESSXMPPMESSAGETASK", "responseReuest: " + responseRequest);
			if (responseRequest == XmppDef.Request_AutoUpdate) {
				// Each wrapper gets only the last 18 characters of srcId; an id shorter than 18
				// throws into the catch, so the message is dropped.
				String newSrcId = srcId.substring(srcId.length() - 18);
				response = new XmppUpdateResponse(newSrcId, json);
			}else if(request == XmppDef.Request_UpdatingStatus || request == XmppDef.Request_TurnedOnOff || request == XmppDef.Request_SendCameraAddSucceed || request==XmppDef.Request_StubStatus || request==XmppDef.Request_BatteryMode || request == XmppDef.Request_AccountInfoToStb || (request==XmppDef.Request_Set && subRequest == XmppDef.Subrequest_MechanicalShutter)) {
				String newSrcId = srcId.substring(srcId.length() - 18);
				response = new XmppSettingsRequest(newSrcId, json);
			}else{
				JSONObject jsonObject = new JSONObject(json);
				// Replies are split by responseSubRequest, a different key from subRequest above:
				// a lens pan preset reply gets a PTZ wrapper, and every other reply gets a
				// settings response.
				final int requestSubRequest = jsonObject.optJSONObject("msgContent").optInt("responseSubRequest");
				String newSrcId = srcId.substring(srcId.length() - 18);
				if(requestSubRequest ==XmppDef.Subrequest_LensPanPreset) {
					response = new XmppPtzResponse(newSrcId, json);
				}else {
					 response = new XmppSettingsResponse(newSrcId, json);
			    }
			}
			if (null != response) {
				final Object message = response;
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyListeners(message);
					}
				});
			}
		} catch (Exception e) {
			Log.info("PROCESSXMPPMESSAGETASK", e,"start() e2");
		}
	}
	
	/*
	 * 通知监听器xmpp消息
	 */
	private void notifyListeners(Object message) {
		// Copies the registered listeners into an array first, so the loops below run over the set
		// as it stood at this moment even if callbacks add or remove listeners.
		OnCameraMessageListener[] listeners = new OnCameraMessageListener[P2pManager.getInstance().getMessageListener().size()];
		P2pManager.getInstance().getMessageListener().toArray(listeners);
		// Only a customized reply with sequence 0 becomes a Customized message; other sequences
		// fall through to the final Setting branch.
		if (XmppSettingsResponse.class.isInstance(message)
				&& ((XmppSettingsResponse)message).getResponseRequest() == XmppDef.Request_Customized
				&& ((XmppSettingsResponse)message).getSequence() == 0) {
			XmppSettingsResponse response = (XmppSettingsResponse)message;
			CustomizedMessageInfo msgInfo = new CustomizedMessageInfo(response.getSrcId(), response.getMessage());
			for(OnCameraMessageListener listener: listeners) {
				listener.onCameraMessage(OnCameraMessageListener.MessageType.Customized, msgInfo);
			}
		}
		else if (XmppSettingsRequest.class.isInstance(message)){
			XmppSettingsRequest request = (XmppSettingsRequest)message;
			if (request.getRequest() == XmppDef.Request_BatteryMode) { 
				for(OnCameraMessageListener listener: listeners) {
					listener.onCameraMessage(OnCameraMessageListener.MessageType.BatteryMode, request.getBatteryModeInfo());
				}
			}else if (request.getRequest() == XmppDef.Request_StubStatus) {
				String srcId = request.getSrcId();
				CameraMessageInfo id = new CameraMessageInfo(srcId, XmppDef.Request_StubStatus, request.getParamValue());
				for(OnCameraMessageListener listener: listeners) {
					listener.onCameraMessage(OnCameraMessageListener.MessageType.CameraMessage, id);
				}
		    } else if ((request.getRequest() == XmppDef.Request_Set) && (request.getSubrequest() == XmppDef.Subrequest_MechanicalShutter)) {
				// The parameter is read as an integer through its string form; 1 becomes true and
				// any other number becomes false.
				int result = Integer.parseInt(String.valueOf(request.getParamValue()));
				MechanicalShutterInfo shutterInfo = new MechanicalShutterInfo(request.getSrcId(), result == 1);
				for(OnCameraMessageListener listener: listeners) {
					listener.onCameraMessage(OnCameraMessageListener.MessageType.MechanicalShutter, shutterInfo);
				}
			} else {
				for(OnCameraMessageListener listener: listeners) {
					listener.onCameraMessage(OnCameraMessageListener.MessageType.CameraMessage, request);
				}
			}
		}
		else if (XmppUpdateResponse.class.isInstance(message)) {
			XmppUpdateResponse response = (XmppUpdateResponse) message;
			// A zero code becomes download progress built from size and total size; any other code
			// is passed on unchanged as UpdatingCamera.
			if (response.getResponse() == 0) {
				DownloadProgressInfo info = DownloadProgressInfo.parse(
						response.getSrcId(), 
						response.getSize(), 
						response.getTotalSize());
				for(OnCameraMessageListener listener: listeners) {
					listener.onCameraMessage(OnCameraMessageListener.MessageType.DownloadProgress, info);
				}
			} else {
				for(OnCameraMessageListener listener: listeners) {
					listener.onCameraMessage(OnCameraMessageListener.MessageType.UpdatingCamera, response);
				}
			}
		} else {
			// Everything not matched above, such as non-customized settings responses and PTZ
			// responses, goes out as a Setting message.
			for(OnCameraMessageListener listener: listeners) {
				listener.onCameraMessage(OnCameraMessageListener.MessageType.Setting, message);
			}
		}
		listeners = null;
	}
}
