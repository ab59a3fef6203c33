/*
 * Adds a camera identified by a 12-character device id over P2P and returns an AddCameraResult.
 * start() makes the device a P2P friend if no friend entry holds its id. It then finds the
 * device's full srcId among cameras already online, or waits for the online callback to supply it.
 * Over short P2P sessions it reads the device password, compares it with the one supplied, and
 * sends the cloud account. Finally it polls the purchase camera list until the device appears. The
 * callback and the polling thread hand deviceSrcId and cameraInfo to start(), and every path
 * through the main try ends by removing the friend, the listener and the polling thread.
 */
package com.arcsoft.closeli.addcamera;

import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.esd.GetCameraListResult;
import com.arcsoft.closeli.esd.PurchaseManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.p2p.MessageDef;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.utils.ByteUtils;
import com.arcsoft.p2p.P2PWrapper;

public class AddCameraByDeviceIdTask {
	private final P2PWrapper p2pWrapper;
	private final String deviceId;
	private final String devicePassword;
	/**
	 * Lock for the deviceSrcId handoff between onDeviceOnline, which sets it and calls notifyAll,
	 * and the timed wait in start.
	 */
	private final Object waitLock = new Object();
	/**
	 * Full P2P id whose last 12 characters equal deviceId, ignoring case. It is set by
	 * findOnlineDeviceSrcId or by onDeviceOnline.
	 */
	private String deviceSrcId;
	/**
	 * Set only by getDevicePassword, and only once the password reply has actually been read.
	 */
	private boolean passwordReceived = false;
	/**
	 * Written by the purchase-list thread and read by the polling loop in start. It stays null
	 * until a listed camera's srcId contains the device id.
	 */
	private CameraInfo cameraInfo;
	/**
	 * The current purchase-list fetch thread. startPurchaseListThread starts a new one only when
	 * this is null or no longer alive.
	 */
	private Thread listThread;

	/**
	 * Only the online event is handled; it lets a device that comes online during the wait supply
	 * its srcId.
	 */
	private OnCameraMessageListener cameraListener = new OnCameraMessageListener() {
		@Override
		public void onCameraOnline(String srcId) {
			onDeviceOnline(srcId);
		}

		@Override
		public void onCameraOffline(String srcId) {
		}

		@Override
		public void onCameraMessage(MessageType msgType, Object datas) {
		}
	};

	public AddCameraByDeviceIdTask(P2PWrapper p2PWrapper, String deviceId,
								   String devicePassword) {
		this.p2pWrapper = p2PWrapper;
		this.deviceId = deviceId;
		this.devicePassword = devicePassword;

	}

	public AddCameraResult start() {
		// The code starts at -1. If an exception is caught in the try below, the catch only logs,
		// so -1 is what the caller receives.
		AddCameraResult result = new AddCameraResult(-1, deviceId);
		// Only ids of exactly 12 characters are accepted, because srcIds are matched on their last
		// 12 characters. Anything else gives INVALID_PARAMS.
		if ((p2pWrapper != null) && !TextUtils.isEmpty(deviceId) && (12 == deviceId.length())) {
			P2pManager.getInstance().addFriendMessageListener(cameraListener);
			try {
				// add device as a friend
				String[] friendlist = p2pWrapper.GetFriendList();
				boolean bFriend = false;
				if (null != friendlist) {
					for (String srcId : friendlist) {
						if (srcId.contains(deviceId.toLowerCase())) {
							bFriend = true;
							break;
						}
					}
				}

				if (!bFriend) {
					// This friend id (software id, "_", device id) is the same string passed to
					// RemoveFriend in finally.
					String srcId = P2pManager.getSoftwareId() + "_" + deviceId;
					int rt = p2pWrapper.AddFriend(srcId, null);
					Log.d("ADDCAMERABYDEVICEIDTASK", "AddFriendRet: " + rt);
					if (0 != rt) {
						result.setCode(ErrorDef.ADD_FRIEND_FAILED);
						return result;
					}
				}

				// find device on line
				if (TextUtils.isEmpty(deviceSrcId)) {
					// Maps P2pManager already holds are searched first; the 30 s wait below
					// happens only when neither map has the device.
					deviceSrcId = findOnlineDeviceSrcId();
				}
				// If the device is not online yet, waits up to 30 s for onDeviceOnline to set
				// deviceSrcId and notify.
				if (TextUtils.isEmpty(deviceSrcId)) {
					synchronized (waitLock) {
						Log.d("ADDCAMERABYDEVICEIDTASK", "start waiting 30000");
						// Returns on notifyAll from onDeviceOnline or after 30 s. deviceSrcId is
						// then checked again, and an empty value gives TIMEOUT.
						waitLock.wait(30 * 1000);
					}
				}

				Log.d("ADDCAMERABYDEVICEIDTASK", "current deviceSrcId: " + deviceSrcId);

				if (!TextUtils.isEmpty(deviceSrcId)) {
					// send get password command
					passwordReceived = false;
					String password = getDevicePassword(deviceSrcId);
					// passwordReceived tells a missing reply (NETWORK_ERROR) apart from an empty
					// password (NO_PASSWORD).
					if (passwordReceived) {
						if (!TextUtils.isEmpty(password)) {
							if (password.equals(devicePassword)) {
								// send account info to device
								String account = CloudManager.getInstance().getAccount();
								String shortToken = CloudManager.getInstance().getPassword();
								// Only a completed exchange ending in the device's second
								// confirmation counts; any failed step inside setDeviceAccount
								// gives NETWORK_ERROR here.
								if (setDeviceAccount(deviceSrcId, account, shortToken)) {
									// waiting for camera info from purchase item list
									long timeout = 5 * 60 * 1000;
									long interval = 10 * 1000;
									long waitTime = 0;
									// cameraInfo is checked before each 10 s pass, and each pass
									// starts a fetch only if none is running. With a 300000 ms
									// timeout and a 10000 ms interval there are at most 30 passes:
									// after the 30th, waitTime is 300000 and the loop ends. A
									// match found during the final sleep is still picked up by the
									// check below.
									while (cameraInfo == null && waitTime < timeout) {
										startPurchaseListThread();
										waitTime += interval;
										SystemClock.sleep(interval);
									}
									// add
									if (cameraInfo != null) {
										result.setCode(0);
										result.setCameraInfo(cameraInfo);
									} else {
										result.setCode(ErrorDef.TIMEOUT);
									}
								} else {
									result.setCode(ErrorDef.NETWORK_ERROR);
								}
							} else {
								result.setCode(ErrorDef.PASSWORD_ERROR);
							}
						} else {
							result.setCode(ErrorDef.NO_PASSWORD);
						}
					} else {
						result.setCode(ErrorDef.NETWORK_ERROR);
					}
				} else {
					result.setCode(ErrorDef.TIMEOUT);
				}
			} catch (Exception e) {
				Log.info("ADDCAMERABYDEVICEIDTASK", e, "AddFriendError");
			} finally {
				// Runs on every path of the try, including success and the early
				// ADD_FRIEND_FAILED return.
				p2pWrapper.RemoveFriend(P2pManager.getSoftwareId() + "_" + deviceId, 3);
				cleanup();
			}
		} else {
			result.setCode(ErrorDef.INVALID_PARAMS);
		}

		return result;
	}

	/**
	 * Called from start's finally. The listener is unregistered, and the list thread is
	 * interrupted so a fetch that returns late does not set cameraInfo.
	 */
	private void cleanup() {
		P2pManager.getInstance().removeFriendMessageListener(cameraListener);
		stopListenerThread();
	}

	/**
	 * Searches the friend-online map first, then the general online map. A srcId matches when its
	 * last 12 characters equal deviceId ignoring case, so any prefix is allowed; for a key ending
	 * "_ABCDEF123456", the compared part is "ABCDEF123456". Returns null when neither map matches.
	 */
	private String findOnlineDeviceSrcId() {
		// find in friend list
		for (String srcId : P2pManager.getInstance().getFriendOnlineCameraMap().keySet()) {
			String deviceId = srcId.substring(srcId.length() - 12);
			if (deviceId.equalsIgnoreCase(this.deviceId)) {
				return srcId;
			}
		}
		// find in online cameras
		for (String srcId : P2pManager.getInstance().getOnlineCameraMap().keySet()) {
			String deviceId = srcId.substring(srcId.length() - 12);
			if (deviceId.equalsIgnoreCase(this.deviceId)) {
				return srcId;
			}
		}
		return null;
	}

	/**
	 * Exchange on a new session: send the 4-byte command 1792 and a header, read a 4-byte reply
	 * that must be 34560, then read up to 256 bytes parsed as a StringMessage. Returns null on any
	 * failed step. passwordReceived becomes true only after the last read succeeds, so start can
	 * tell an empty password from no reply. The session is destroyed in finally on every path.
	 */
	private String getDevicePassword(String srcId) {
		passwordReceived = false;
		long session_ctrl = P2pManager.createSession(srcId);

		try {
			int cmd = 1792;

			// send message header
			MessageDef.MessageHeader header = new MessageDef.MessageHeader(0,
					9, 0);
			byte[] msgHeaderBuffer = header.getBytes();

			boolean rt_cmd = p2pWrapper.SendData(session_ctrl,
					ByteUtils.integerToFourBytes(cmd), true);
			boolean rt = p2pWrapper.SendData(session_ctrl, msgHeaderBuffer,
					true);

			// A non-positive session handle is treated as a send failure, just like either
			// SendData returning false.
			if (session_ctrl <= 0 || !rt_cmd || !rt) {// 发送数据失败
				Log.d("ADDCAMERABYDEVICEIDTASK", String.format(
						"GetDevicePassword send command failed, srcId=%s",
						srcId));
				P2pManager.destroySession(session_ctrl);
				return null;
			} else {
				Log.d("ADDCAMERABYDEVICEIDTASK", String.format(
						"GetDevicePassword send command successfully, srcId=%s",
						srcId));
			}

			// Waits up to 30 s for exactly the 4-byte reply command; null means nothing arrived in
			// time.
			byte[] callbackBuf = p2pWrapper.RecvData(session_ctrl, 4, 30 * 1000);
			if (callbackBuf == null) {
				Log.d("ADDCAMERABYDEVICEIDTASK", String.format(
						"GetDevicePassword recv response timeout, srcId=%s",
						srcId));
				P2pManager.destroySession(session_ctrl);
				return null;
			} else {
				Log.d("ADDCAMERABYDEVICEIDTASK", String.format(
						"GetDevicePassword recv response, srcId=%s",
						srcId));
			}

			// The 4 reply bytes are read as a long and narrowed to int before the comparison.
			cmd = (int) ByteUtils.fourBytesToLong(callbackBuf);
			if (cmd != 34560) {
				Log.d("ADDCAMERABYDEVICEIDTASK", String.format(
						"GetDevicePassword recv error cmd, srcId=%s",
						srcId));
				P2pManager.destroySession(session_ctrl);
				return null;
			}

			String password = null;
			// The reply is read into a fixed 256-byte buffer, and StringMessage.parse extracts the
			// value from it.
			byte[] buffer = new byte[256];
			if (p2pWrapper.RecvDataWithBuf(session_ctrl, buffer, buffer.length,
					30 * 1000)) { // 接收设备密码，超时时间30s
				MessageDef.StringMessage message = new MessageDef.StringMessage(null);
				message.parse(buffer);
				password = message.getValue();
				passwordReceived = true;
			} else {
				Log.d("ADDCAMERABYDEVICEIDTASK", String.format(
						"GetDevicePassword recv password failed, srcId=%s",
						srcId));
			}
			return password;
		} catch (Exception e) {
			Log.info("ADDCAMERABYDEVICEIDTASK", e,
					"get device password error");
		} finally {
			P2pManager.destroySession(session_ctrl);
		}
		return null;
	}

	/**
	 * Same handshake pattern as getDevicePassword, with command 1793 and expected reply 34561.
	 * Once that reply arrives, an AccountMessage holding account and token is sent, and a second
	 * 34561 must come back. Returns true only when every step succeeds; each failure is logged and
	 * leaves retVal false. session_ctrl starts at 0, so the destroySession call after the try
	 * still runs, even when createSession throws.
	 */
	private boolean setDeviceAccount(String srcId, String account,
									 String token) {
		boolean retVal = false;
		long session_ctrl = 0;
		try {
			session_ctrl = P2pManager.createSession(srcId);

			int command = 1793;

			MessageDef.MessageHeader msgHeader = new MessageDef.MessageHeader(0,
					10, 0);
			byte[] sendMessageHeader = msgHeader.getBytes();

			boolean rt_cmd = p2pWrapper.SendData(session_ctrl,
					ByteUtils.integerToFourBytes(command), true);
			boolean rt = p2pWrapper.SendData(session_ctrl, sendMessageHeader,
					true);

			if (session_ctrl <= 0 || !rt_cmd || !rt) {// 发送数据失败
				Log.d("ADDCAMERABYDEVICEIDTASK",
						"SetAccountTask send request command failed, srcId="
								+ srcId);
			} else {
				Log.d("ADDCAMERABYDEVICEIDTASK",
						"SetAccountTask send request command OK, srcId="
								+ srcId);
				byte[] callbackBuf = p2pWrapper.RecvData(session_ctrl, 4,
						30 * 1000);
				if (callbackBuf == null) {// 接收数据失败
					Log.d("ADDCAMERABYDEVICEIDTASK",
							"SetAccountTask receive callback failed, srcId="
									+ srcId);
				} else {
					command = (int) ByteUtils.fourBytesToLong(callbackBuf);
					if (command != 34561) {// 返回鉴定命令错误
						Log.d("ADDCAMERABYDEVICEIDTASK",
								"SetAccountTask received error cmd, srcId="
										+ srcId);
					} else {
						MessageDef.AccountMessage message = new MessageDef.AccountMessage(account,
								token);
						Log.d("ADDCAMERABYDEVICEIDTASK",
								"SetAccountTask received response, srcId="
										+ srcId);

						rt = p2pWrapper.SendData(session_ctrl,
								message.getBytes(), true);
						if (!rt) {
							Log.d("ADDCAMERABYDEVICEIDTASK",
									"SetAccountTask send account failed, srcId="
											+ srcId);
						} else { // 发送账户验证成功
							Log.d("ADDCAMERABYDEVICEIDTASK",
									"SetAccountTask send account OK, srcId="
											+ srcId);
							callbackBuf = p2pWrapper.RecvData(session_ctrl, 4,
									30 * 1000);
							if (callbackBuf == null) {
								Log.d("ADDCAMERABYDEVICEIDTASK",
										"SetAccountTask receive set account callback failed, srcId="
												+ srcId);
							} else {
								command = (int) ByteUtils
										.fourBytesToLong(callbackBuf);
								if (command != 34561) { // 返回帐户验证错误命令
									Log.d("ADDCAMERABYDEVICEIDTASK",
											"SetAccountTask received error cmd of send account, srcId="
													+ srcId);
								} else {
									retVal = true;
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Log.info("ADDCAMERABYDEVICEIDTASK", e, "set account info error");
		}
		P2pManager.destroySession(session_ctrl);
		return retVal;
	}

	/**
	 * interrupt only sets the flag. fetchCameraListFromPurchase checks it after its blocking call,
	 * so an interrupted fetch writes nothing.
	 */
	private void stopListenerThread() {
		if (listThread != null) {
			listThread.interrupt();
			listThread = null;
		}
	}

	/**
	 * At most one fetch thread runs at a time, so 10 s polling passes do not stack up while a slow
	 * fetch is still running.
	 */
	private void startPurchaseListThread() {
		if (listThread == null || !listThread.isAlive()) {
			listThread = new Thread(new Runnable() {

				@Override
				public void run() {
					fetchCameraListFromPurchase();
				}
			}, "GetDeviceListFromPurchase");
			listThread.start();
		}
	}

	/**
	 * Takes the first listed camera whose srcId, lower-cased, contains the lower-cased device id.
	 * A null list result or no match leaves cameraInfo unchanged.
	 */
	private void fetchCameraListFromPurchase() {
		GetCameraListResult cameraListResult = PurchaseManager.getInstance()
				.getCameraList(CloudManager.getInstance().getAccount(),
						CloudManager.getInstance().getToken());

		// Checked after getCameraList returns, so a fetch that ends after cleanup has interrupted
		// it does not touch cameraInfo.
		if (Thread.currentThread().isInterrupted()) {
			Log.d("ADDCAMERABYDEVICEIDTASK",
					String.format("checkCameraListInThread, interrupted=[%s]",
							Thread.currentThread().isInterrupted()));
			return;
		}

		if (cameraListResult == null) {
			Log.d("ADDCAMERABYDEVICEIDTASK", "cameraListResult is null");
		} else {
			for (CameraInfo cameraInfo : cameraListResult.getCameraList()) {
				if (cameraInfo.getSrcId().toLowerCase().contains(deviceId.toLowerCase())) {
					this.cameraInfo = cameraInfo;
					break;
				}
			}
		}
	}

	/**
	 * Runs on the listener's thread. When the last 12 characters of srcId match deviceId ignoring
	 * case, it stores srcId under waitLock and wakes start.
	 */
	private void onDeviceOnline(String srcId) {
		Log.d("ADDCAMERABYDEVICEIDTASK",
				"receive camera online message from: " + srcId);
		String deviceId = srcId.substring(srcId.length() - 12);
		if (deviceId.equalsIgnoreCase(this.deviceId)) {
			synchronized (waitLock) {
				deviceSrcId = srcId;
				waitLock.notifyAll();
			}
		}
	}

}
