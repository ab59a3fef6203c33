/*
 * Sends one request to a camera and blocks until a matching reply arrives, the request's timeout
 * passes or the send fails, and it returns a response on each of these paths. start registers a
 * listener, sends the request's JSON through the P2P wrapper, then waits on the request object.
 * handleCameraMessage stores a matching message in the shared response field under the same lock
 * and wakes the waiter.
 */
package com.arcsoft.closeli.xmpp;

import android.text.TextUtils;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.DownloadProgressInfo;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.OnCameraMessageListener.MessageType;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.p2p.P2PWrapper;

/**
 * 发送xmpp消息任务
 */
public class SendXmppMessageTask {
	private String srcId; // 摄像机id
	private IXmppRequest request; // xmpp请求
	private IXmppResponse response; // 响应

	final OnCameraMessageListener listener = new OnCameraMessageListener() {
		@Override
		public void onCameraOnline(String srcId) {}
		@Override
		public void onCameraOffline(String srcId) {}
		@Override
		public void onCameraMessage(MessageType type, Object message) {
			handleCameraMessage(type, message);
		}
	};
	
	public SendXmppMessageTask(String srcId, IXmppRequest request) {
		this.srcId = srcId;
		this.request = request;
	}
	
	public IXmppResponse start() {
		Log.d("SENDXMPPMESSAGETASK", 
				String.format("Send xmpp message task start: srcId=[%s]", srcId));
		int result = -1;
		// A missing wrapper or an empty full id skips sending and yields RESPONSE_UNKNOWN.
		String fullSrcId = P2pManager.getFullSrcId(srcId);
		P2PWrapper wrapper = P2pManager.getInstance().getP2pWrapper();
		String msg = request.toJsonString();
		
		if (null != wrapper && !TextUtils.isEmpty(fullSrcId)) {
			P2pManager.getInstance().addMessageListener(listener);
			Log.d("SENDXMPPMESSAGETASK", 
					String.format("Send xmpp message start: srcId=[%s], msg=[%s]", 
							fullSrcId, msg));
			// 发送XMPP消息
			result = wrapper.SendMessage(fullSrcId, msg, 30 * 1000, true, false);
			Log.d("SENDXMPPMESSAGETASK", 
					String.format("Send xmpp message: srcId=[%s], result=[%s]",
							srcId, result));
			// Zero from SendMessage counts as success; any other value is returned as the response
			// code.
			if (result == 0) {
				long timeout = request.getTimeout();
				// 请求超时不为0，等待响应
				if (timeout > 0) {
					try {
						synchronized (request) {
							Log.d("SENDXMPPMESSAGETASK", 
									String.format("start to wait timeout=[%s]", timeout));
							// 响应可能在等待前已到达
							if (null == response) {
								request.wait(timeout);
							}
						}
					} catch (Exception e) {
						Log.info("SENDXMPPMESSAGETASK", e,"IXmppResponse start() error");
					} finally {
						// If the wait ended with no stored reply, by timeout or by an early
						// wake-up, the result is RESPONSE_TIMEOUT.
						if (null == response) {
							// 等待响应超时
							response = new XmppResponse(
									ErrorDef.RESPONSE_TIMEOUT, 
									msg);
						}
					}
				} else {
					// A zero or negative timeout reports success as soon as the send succeeds,
					// without waiting for the camera.
					response = new XmppResponse(0, msg);
				}
			} else {
				response = new XmppResponse(result, msg);
			}
		} else {
			Log.d("SENDXMPPMESSAGETASK", 
					String.format("Send xmpp message invalid args: wrapper=[%s], srcId=[%s]", 
							wrapper, fullSrcId));
			// 参数无效
			response = new XmppResponse(ErrorDef.RESPONSE_UNKNOWN, msg);
		}
		
		P2pManager.getInstance().removeMessageListener(listener);
		
		Log.d("SENDXMPPMESSAGETASK", String.format("result: response=[%s], request=[%s], subrequest=[%s]", 
				response.getResponse(), 
				response.getResponseRequest(), 
				response.getResponseSubrequest()));

		return response;
	}
	
	/*
	 * 处理收到的关于摄像机的消息
	 */
	private void handleCameraMessage(MessageType type, Object message) {
		// A Setting reply completes the request only when its session and request type both equal
		// the request's; other replies are ignored.
		if (type == MessageType.Setting && null != message 
				&& IXmppResponse.class.isInstance(message)) {
			IXmppResponse msg = (IXmppResponse) message;
			if (request.getSession() == msg.getSession()
					&& request.getRequest() == msg.getResponseRequest()) {
				synchronized (request) {
					response = msg;
					request.notifyAll();
				}
			}
		} else if (type == MessageType.UpdatingCamera && XmppUpdateResponse.class.isInstance(message)
				&& srcId.equalsIgnoreCase(((XmppUpdateResponse) message).getSrcId())
				&& request.getRequest() == ((XmppUpdateResponse) message).getResponseRequest()) {
			// Only an update response from this camera to this kind of request completes it.
			synchronized (request) {
				response = (XmppUpdateResponse) message;
				request.notifyAll();
			}
		} else if (type == MessageType.DownloadProgress 
				&& DownloadProgressInfo.class.isInstance(message)) {
			DownloadProgressInfo info = (DownloadProgressInfo) message;
			// Any download progress from this camera completes the request with code 0 and the
			// request's own JSON, whatever its session or request type.
			if (srcId.equalsIgnoreCase(info.getSrcId())) {
				synchronized (request) {
					response = new XmppResponse(0, request.toJsonString());
					request.notifyAll();
				}
			}
		}
	}

}
