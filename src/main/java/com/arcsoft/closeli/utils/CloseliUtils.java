/*
 * Formats and caches the device MAC address in two styles, wraps small Android calls for decoding
 * bitmaps, hiding the soft keyboard and reading the SDK level and clock setting, and tells phone
 * numbers from email addresses. Each MAC cache is filled lazily from MacAddressProvider the first
 * time it returns a non-empty value.
 */
package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.inputmethod.InputMethodManager;

import com.arcsoft.closeli.Log;

public class CloseliUtils {

	/**
	 * Cached lowercase, colon-free MAC; it stays null until the provider returns a non-empty
	 * value, so a failed lookup is retried on the next call.
	 */
	private static String macAddress = null;
	private static String upnsMacAddress = null;
	private CloseliUtils() {
	}
	
	public static String getMacAddress(Context context) {
		if(!TextUtils.isEmpty(macAddress)){
			return macAddress;
		}

		String strMac = MacAddressProvider.getMacAddress();
		if(!TextUtils.isEmpty(strMac)){
			// Example: "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
			macAddress = strMac.replace(":", "");
			macAddress = macAddress.toLowerCase();
		}
		
		return macAddress;
	}
	
	public static Bitmap decodeBitmap(String filePath) {
		Bitmap b = null;
		try {
		    // An OutOfMemoryError is logged and null is returned; decodeFile itself also returns
		    // null for a file it cannot decode.
		    b = BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
		    Log.info("CloseliUtils", e, "decodeBitmap");
		}
		return b;
	}

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder binder = activity.getWindow().getDecorView().getWindowToken();
            inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.info("CloseliUtils", e, "hideKeyboard");
        }
    }

	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getLocalMacAddressForUPNS(Context context) {
		if (!TextUtils.isEmpty(upnsMacAddress)) {
			return upnsMacAddress;
		}

		String strMac = MacAddressProvider.getMacAddress();

		if (!TextUtils.isEmpty(strMac)) {
			// Kept in its own cache in dash-separated uppercase, e.g. "aa:bb:cc:dd:ee:ff" becomes
			// "AA-BB-CC-DD-EE-FF".
			upnsMacAddress = strMac.replace(":", "-");
			upnsMacAddress = upnsMacAddress.toUpperCase();
		}

		return upnsMacAddress;
	}
	
	public static boolean is24HourFormat(Context context) {
		return DateFormat.is24HourFormat(context);
	}
	
	public static boolean isPhoneNumber(String account) {
	    if (TextUtils.isEmpty(account)) {
	        return false;
	    }
		// Any non-empty text without '@' counts, so "12345" and "alice" both return true.
		return ! account.contains("@"); // an email address contains @
	}
}
