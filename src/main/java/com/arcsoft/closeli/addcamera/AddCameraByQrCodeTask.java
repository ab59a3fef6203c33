/*
 * Adds a camera by showing it QR codes. start() renders each string from
 * QRCodeInfo.toStringArray() as a bitmap and passes them, with a controller, to the callback. It
 * then waits in two stages: up to 10 minutes on scanLock for the scan report or an add message,
 * then, once scanned, up to 2 minutes on addLock for an add message. handleCameraMessage writes
 * result and wakes both locks, so a message ends whichever stage is waiting. Result code -1 marks
 * a pending answer.
 */
package com.arcsoft.closeli.addcamera;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.qrcode.BarcodeFormat;
import com.arcsoft.closeli.qrcode.BitMatrix;
import com.arcsoft.closeli.qrcode.MultiFormatWriter;
import com.arcsoft.closeli.qrcode.QRCodeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddCameraByQrCodeTask {
	private final QRCodeInfo qrCodeInfo;
	private final int width;
	private final int height;
	private final IAddCameraByQrCodeCallback callback;
	/**
	 * Guards qrScanned; it is notified by afterCameraScanQrCode and by add messages.
	 */
	private final Object scanLock = new Object();
	/**
	 * Notified when an add message sets the result; start waits on it in the second stage.
	 */
	private final Object addLock = new Object();
	/**
	 * Recreated by each start call. Until the first call it is null, which is why the handler
	 * checks for null before writing.
	 */
	private AddCameraResult result;
	/**
	 * Set by afterCameraScanQrCode and reset at the start of each run.
	 */
	private boolean qrScanned = false;
	
	private OnCameraMessageListener cameraListener = new OnCameraMessageListener() {
		@Override
		public void onCameraOnline(String srcId) {
		}
		
		@Override
		public void onCameraOffline(String srcId) {
		}
		
		@Override
		public void onCameraMessage(MessageType msgType, Object strMsg) {
			handleCameraMessage(msgType, strMsg);
		}
	};
	
	public AddCameraByQrCodeTask(QRCodeInfo qrCodeInfo, int width, int height, IAddCameraByQrCodeCallback callback) {
		this.qrCodeInfo = qrCodeInfo;
		this.width = width;
		this.height = height;
		this.callback = callback;
	}
	
	public AddCameraResult start() {
		result = new AddCameraResult(-1, null);
		qrScanned = false;
		// The product key is checked before the account, so NOT_INITED takes precedence over
		// NOT_LOGIN.
		if (TextUtils.isEmpty(Closeli.getProductKey())) {
			result.setCode(ErrorDef.NOT_INITED);
		} else if (TextUtils.isEmpty(CloudManager.getInstance().getAccount())
				|| (TextUtils.isEmpty(CloudManager.getInstance().getPassword())
						&& TextUtils.isEmpty(CloudManager.getInstance().getToken()))) {
			// no account, or neither password nor token
			result.setCode(ErrorDef.NOT_LOGIN);
		} else {
			// One bitmap per string from toStringArray, kept in the same order.
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();
			String[] qrCodeTexts = qrCodeInfo.toStringArray();
			
			for (String text : qrCodeTexts) {
				bitmaps.add(createQrBitmap(text, width, height));
			}
			
			// Without a callback no images are handed out, but start still waits. A scan can still
			// be reported through the public afterCameraScanQrCode.
			if (null != callback) {
				Bitmap[] bitmapArray = new Bitmap[bitmaps.size()];
				bitmaps.toArray(bitmapArray);
				
				Log.d("ADDCAMERABYQRCODETASK", "callback qrcode images");
				// Calling the controller from any thread ends the first wait stage.
				callback.onGenerateBitmaps(new IAddCameraByQrCodeController() {
					@Override
					public void onCameraScannedQrCode() {
						Log.d("ADDCAMERABYQRCODETASK", "onCameraScannedQrCode");
						afterCameraScanQrCode();
					}
				}, bitmapArray);
			}
			
			// The listener is registered after the bitmaps are handed out, so this task does not
			// see add messages sent before this point.
			P2pManager.getInstance().addMessageListener(cameraListener);
			// wait qr code scanned
			synchronized (scanLock) {
				try {
					Log.d("ADDCAMERABYQRCODETASK", "wait qrcode scanned");
					// A scan reported or an add message heard before this point ends the wait at once.
					if (!qrScanned && result.getCode() == -1) {
						scanLock.wait(10 * 60 * 1000); // 10 minutes
					}
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
			
			// If neither a scan nor an add message comes within 10 min, the result is TIMEOUT and no
			// add message is awaited.
			if (qrScanned) {
				try {
					synchronized (addLock) {
						Log.d("ADDCAMERABYQRCODETASK", "wait add camera message");
						// Skips the 2-minute wait when a message has already set the result.
						if (result.getCode() == -1) {
							addLock.wait(120 * 1000);
						}
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (result.getCode() == -1) {
					result.setCode(ErrorDef.TIMEOUT);
				}
			} else if (result.getCode() == -1) {
				result.setCode(ErrorDef.TIMEOUT);
			}
			
			// Unregistered after both stages on every path that reaches the waits.
			P2pManager.getInstance().removeMessageListener(cameraListener);
			
			Log.d("ADDCAMERABYQRCODETASK", "add camera result: " + result.getCode());
			return result;
		}
		// Reached only for NOT_INITED or NOT_LOGIN; the message listener was never registered on
		// these paths.
		return result;
	}
	
	/**
	 * Public entry for the scan report, also reached through the controller. Setting the flag
	 * under scanLock lets start's check see it even when the scan comes before the wait begins.
	 */
	public void afterCameraScanQrCode() {
		synchronized (scanLock) {
			qrScanned = true;
			scanLock.notifyAll();
		}
	}
	
	/**
	 * The encoder may return a matrix of a different size than requested, so the bitmap uses the
	 * matrix's own width and height. Set modules become opaque black. Every other pixel keeps the
	 * array's zero, which is fully transparent in ARGB_8888. For example, in a 3-wide matrix,
	 * module (j=1, i=1) goes to index 1*3+1 = 4.
	 */
	private Bitmap createQrBitmap(String text, int width, int height) {
		Bitmap bitmap = null;
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height);
		int real_width = matrix.getWidth();
		int real_height = matrix.getHeight();
		int[] pixels = new int[real_width * real_height];
		Log.d("ADDCAMERABYQRCODETASK", "QR code real width : " + real_width + " height : " + real_height);
		final int foregroundColor = 0xff000000;
		for (int i = 0; i < real_height; i++) {
			int offset = i * real_width;
			for (int j = 0; j < real_width; j++) {
				if (matrix.get(j, i)) {
					pixels[offset + j] = foregroundColor;
				}
			}
		}
		bitmap = Bitmap.createBitmap(real_width, real_height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, real_width, 0, 0, real_width, real_height);
		return bitmap;
	}
	
	/**
	 * On AddNewCameraError, the device id comes from the message's "deviceid" field. Code 1112
	 * sets 0, and any other code sets UNDER_ANOTHER_ACCOUNT. Both locks are notified because start
	 * may be waiting in either stage.
	 */
	private void handleCameraMessage(OnCameraMessageListener.MessageType msgType, Object strMsg) {
		// add camera success
		if (msgType == OnCameraMessageListener.MessageType.AddNewCamera) {
			String deviceId = String.valueOf(strMsg);
			if (!TextUtils.isEmpty(deviceId)) {
				Log.d("ADDCAMERABYQRCODETASK", "onAddNewCamera deviceId: " + deviceId);
				if (null != result) {
					result.setCode(0);
					result.setDeviceId(deviceId);
				}
				synchronized (addLock) {
					addLock.notifyAll();
				}
				synchronized (scanLock) {
					scanLock.notifyAll();
				}
			}
		} else if (msgType == OnCameraMessageListener.MessageType.AddNewCameraError) {
			int errorCode = Integer.valueOf(((JSONObject) strMsg).optString("errorcode"));
			// 1112 is treated as success
			if (errorCode == 1112) {
				if (null != result) {
					result.setCode(0);
					result.setDeviceId(((JSONObject) strMsg).optString("deviceid"));
				}
			} else {
				if (null != result) {
					result.setCode(ErrorDef.UNDER_ANOTHER_ACCOUNT);
					result.setDeviceId(((JSONObject) strMsg).optString("deviceid"));
				}
			}
			synchronized (addLock) {
				addLock.notifyAll();
			}
			synchronized (scanLock) {
				scanLock.notifyAll();
			}
		}
	}
	
	/**
	 * Receives the rendered bitmaps, in the same order as toStringArray, and a controller to
	 * report the scan.
	 */
	public interface IAddCameraByQrCodeCallback {
		void onGenerateBitmaps(IAddCameraByQrCodeController controller, Bitmap[] bitmaps);
	}
	
	/**
	 * Calling onCameraScannedQrCode moves start from the scan wait to the add-message wait.
	 */
	public interface IAddCameraByQrCodeController {
		void onCameraScannedQrCode();
	}
}
