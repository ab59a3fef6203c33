/*
 * Adds a camera over SmartLink, then blocks the calling thread until a P2P message reports the
 * outcome or three minutes pass. start() first checks for a product key and a logged-in account.
 * It then opens the SmartLinkManager singleton, sends the SmartLinkInfo string as UTF-8 bytes,
 * starts the broadcast and registers cameraListener with P2pManager. handleCameraMessage runs from
 * that listener, writes the code and device id into the shared result, and notifies the lock to
 * wake start(). start() then stops the broadcast and removes the listener before it returns that
 * same result object.
 */
package com.arcsoft.closeli.addcamera;

import android.text.TextUtils;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.OnCameraMessageListener.MessageType;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.slink.SmartLinkInfo;
import com.arcsoft.slink.SmartLinkManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class AddCameraBySmartLinkTask {

	private static final String TAG = "AddCameraBySmartLinkTask";
	private SmartLinkInfo smartLinkInfo;
	private AddCameraResult result;
	/**
	 * Set when a broadcast begins and cleared by stopSmartLink, so a second start() while one is
	 * running returns SMARTLINK_ALREADY_STARTED.
	 */
	private boolean started = false;
	private SmartLinkManager smartLink;
	
	/**
	 * Monitor that start() waits on and handleCameraMessage notifies; both sides synchronize on
	 * it.
	 */
	private final Object lock = new Object();
	
	public AddCameraBySmartLinkTask(SmartLinkInfo info) {
		smartLinkInfo = info;
	}

	public AddCameraResult start() {
		Log.d(TAG, "AddCameraBySmartLinkTask start!");
		// A code of -1 means no outcome yet; if it is still -1 after the wait, it becomes
		// NO_SMARTLINK_RESPONSE.
		result = new AddCameraResult(-1, null);
		String productKey = Closeli.getProductKey();
		if (TextUtils.isEmpty(productKey)) {
			result.setCode(AddCameraResult.CLOUD_NOT_INIT);
			return result;
		}
		String userName = CloudManager.getInstance().getAccount();
		String userPwd = CloudManager.getInstance().getPassword();
		String userToken = CloudManager.getInstance().getToken();
		// Logged in means an account name plus either a password or a token, the same rule
		// CloudManager.isLoggedIn applies.
		if (TextUtils.isEmpty(userName) || (TextUtils.isEmpty(userPwd) && TextUtils.isEmpty(userToken))) {
			result.setCode(AddCameraResult.NOT_LOGGED_IN);
			return result;
		}
		if (started) {
			result.setCode(AddCameraResult.SMARTLINK_ALREADY_STARTED);
			return result;
		}
		started = true;
		smartLink = SmartLinkManager.getInstance();
		smartLink.open();
		Log.d(TAG, "SmartLink open end!");
		try {
			byte[] message = smartLinkInfo.toString().getBytes("UTF8");
			if (message == null) {
				result.setCode(AddCameraResult.WORK_PASSWORD_CONVERT_ERROR);
				return result;
			}
			Log.d(TAG, "send message: " + message);
			smartLink.sendContent(message);
			smartLink.startBroadcast();
			Log.d(TAG, "start SmartLink!");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "UnsupportedEncodingException");
		}
		// The listener is registered only after the broadcast has started, and it is removed again
		// below on every path that reaches the wait.
		P2pManager.getInstance().addMessageListener(cameraListener);
		if (started) {
			try {
				synchronized (lock) {
                    Log.d(TAG, "wait add camera message");
					// Waits at most 3 * 60 * 1000 = 180000 ms; a notifyAll from
					// handleCameraMessage ends the wait early.
					lock.wait(3 * 60 * 1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (result.getCode() == -1) {
				result.setCode(AddCameraResult.NO_SMARTLINK_RESPONSE);
			}
		} else {
			result.setCode(AddCameraResult.NO_SMARTLINK_RESPONSE);
		}
		// Stopping the broadcast resets started, so a later start() on this task is accepted
		// again.
		stopSmartLink();
		P2pManager.getInstance().removeMessageListener(cameraListener);
		Log.d(TAG, "add camera result: " + result.getCode());
		return result;
	}

	private void stopSmartLink() {
		if (started && smartLink != null) {
			Log.d(TAG, "stopSmartLink");
			started = false;
			smartLink.stopBroadcast();
			smartLink = null;
		}
	}

	private OnCameraMessageListener cameraListener = new OnCameraMessageListener() {

		@Override
		public void onCameraOnline(String srcId) {
			
		}

		@Override
		public void onCameraOffline(String srcId) {
			
		}

		@Override
		public void onCameraMessage(MessageType msgType, Object obj) {
			handleCameraMessage(msgType, obj);
		}
		
	};

	private void handleCameraMessage(MessageType msgType, Object obj) {
		if (msgType == MessageType.AddNewCamera) {
			String srcId = String.valueOf(obj);
			if (!TextUtils.isEmpty(srcId)) {
				Log.d(TAG, "onAddNewCamera deviceId: " + srcId);
				if (result != null) {
					result.setCode(AddCameraResult.SUCCESS);
					result.setDeviceId(srcId);
				}
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		} else if(msgType==MessageType.AddNewCameraError){
		    // The error payload is read as a JSON object with errorcode and deviceid fields; any
		    // code other than 1112 gives WRONG_SMARTLINK_RESPONSE, with the device id still filled
		    // in.
		    JSONObject wrong =(JSONObject)obj;
		    // error code 1112 is treated as a successful add
		    if(Integer.valueOf(wrong.optString("errorcode"))==1112){
                if(result!=null){
                    result.setCode(AddCameraResult.SUCCESS);
                    result.setDeviceId(wrong.optString("deviceid"));
                }
		    }else{
		        if(result!=null){
		            result.setCode(AddCameraResult.WRONG_SMARTLINK_RESPONSE);
                    result.setDeviceId(wrong.optString("deviceid"));
		        }
		    }
		    synchronized (lock) {
                lock.notifyAll();
            }
		}
	}

}
