/*
 * Binds a wired camera to the logged-in cloud account by device id and key, then waits for the P2P
 * message that confirms the add. start() checks login and inputs, registers a message listener and
 * calls LeCam.BindWiredCameraInfo. On a zero return it blocks on waitLock until
 * handleCameraMessage sets the result code or the timeout runs out. Result code -1 means no answer
 * yet on both sides.
 */
package com.arcsoft.closeli.addcamera;

import android.text.TextUtils;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Ret_CourseInfo;

import org.json.JSONObject;

public class AddCameraByIdTask {
	private final String account;
	private final String shortToken;
	private final String deviceId;
	private final String key;
	/**
	 * Default wait of 120 s; setTimeout never sets this below 30 s.
	 */
	private int timeoutMs = 120 * 1000;
	/**
	 * Result object shared between start and the listener thread.
	 */
	private final AddCameraResult result = new AddCameraResult(-1, null);
	private final Object waitLock = new Object();
	private OnCameraMessageListener cameraListener = new OnCameraMessageListener() {
        @Override
        public void onCameraMessage(MessageType msgType, Object strMsg) {
			handleCameraMessage(msgType, strMsg);
        }

        @Override
        public void onCameraOnline(String srcId) {
        }

        @Override
        public void onCameraOffline(String srcId) {
        }
    };

	public AddCameraByIdTask(String deviceId, String key)
	{
		// Account and short token are read once, when the task is built, and used by every later
		// start call.
		account = CloudManager.getInstance().getAccount();
		shortToken = CloudManager.getInstance().getShortToken();
		this.deviceId = deviceId;
		this.key = key;
	}

	public AddCameraResult start()
	{
		Log.d("ADDCAMERATIWHIDTASK", String.format("start, id=[%s], key=[%s]", deviceId,
				TextUtils.isEmpty(key) ? key : "***"));

		if (!CloudManager.getInstance().isLoggedIn()) {
			result.setCode(ErrorDef.NOT_LOGIN);
		} else if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(key)) {
			result.setCode(ErrorDef.INVALID_PARAMS);
		} else {
			// The timeout is read once here, so the whole wait uses this value.
			int timeout = timeoutMs;
			result.setDeviceId(deviceId);
			// The listener is registered before the bind, so a camera that confirms at once is
			// heard; it is removed in finally, or right away when the bind fails.
			P2pManager.getInstance().addMessageListener(cameraListener);
			Ret_CourseInfo stcRet = LeCam.BindWiredCameraInfo(deviceId, account, shortToken, key);
			Log.d("ADDCAMERATIWHIDTASK", String.format("result, ret=[%s], data=[]", stcRet.ret, stcRet.sData));
			if (stcRet.ret == 0) {
				try {
					synchronized (waitLock) {
						Log.d("ADDCAMERATIWHIDTASK", "wait add camera message");
						long deadline = System.currentTimeMillis() + timeout;
						long left = timeout;
						// Remaining time is recomputed from a fixed deadline, so early wakeups do
						// not lengthen the total wait. For example, with 120000 ms and a wakeup
						// after 50000 ms while the code is still -1, the loop waits another 70000
						// ms.
						while (result.getCode() == -1 && left > 0) {
							waitLock.wait(left);
							left = deadline - System.currentTimeMillis();
						}
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					// Restores the interrupt status for the caller; a code still at -1 then
					// becomes TIMEOUT below.
					Thread.currentThread().interrupt();
				} finally {
					P2pManager.getInstance().removeMessageListener(cameraListener);
				}
				if (result.getCode() == -1) {
					result.setCode(ErrorDef.TIMEOUT);
				}
			} else {
				P2pManager.getInstance().removeMessageListener(cameraListener);
				// A nonzero return from the bind call becomes the result code as it stands.
				result.setCode(stcRet.ret);
			}
		}

		Log.d("ADDCAMERATIWHIDTASK", String.format("end, ret=[%s]", result.getCode()));
		return result;
	}

	/**
	 * Values below 30000 ms are raised to 30000; for example, 10000 becomes 30000 and 60000 is
	 * kept. The new value applies to later start calls.
	 */
	public void setTimeout(int timeoutMs) {
		if (timeoutMs < 30 * 1000) {
			this.timeoutMs = 30 * 1000;
		} else {
			this.timeoutMs = timeoutMs;
		}
		Log.d("ADDCAMERATIWHIDTASK", "Set timeout to " + this.timeoutMs);
	}

	/**
	 * An AddNewCamera message with non-empty text sets code 0; its device id is logged but not
	 * compared with deviceId. AddNewCameraError parses the "errorcode" string as an integer, and
	 * any code other than 1112 becomes UNDER_ANOTHER_ACCOUNT. Both branches wake start.
	 */
	private void handleCameraMessage(OnCameraMessageListener.MessageType msgType, Object strMsg) {
		// add camera success
		if (msgType == OnCameraMessageListener.MessageType.AddNewCamera) {
			String deviceId = String.valueOf(strMsg);
			if (!TextUtils.isEmpty(deviceId)) {
				Log.d("ADDCAMERATIWHIDTASK", "onAddNewCamera deviceId: " + deviceId);
				result.setCode(0);
				synchronized (waitLock) {
					waitLock.notifyAll();
				}
			}
		} else if (msgType == OnCameraMessageListener.MessageType.AddNewCameraError) {
			int errorCode = Integer.valueOf(((JSONObject) strMsg).optString("errorcode"));
			// 1112 is treated as success
			if (errorCode == 1112) {
				result.setCode(0);
			} else {
				result.setCode(ErrorDef.UNDER_ANOTHER_ACCOUNT);
			}
			synchronized (waitLock) {
				waitLock.notifyAll();
			}
		}
	}
}
