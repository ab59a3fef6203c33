package com.arcsoft.closeli.qrcode;

import android.text.TextUtils;

import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.utils.LocaleUtils;

public class QRCodeInfo {
    /**
     * These codes are written as the last line of the text; Visible's -1 makes the builders leave
     * that line out.
     */
    public enum SecurityType {
        Visible(-1),
        OpenNetwork(0),
        WPA(1),
        WPA2(2),
        WEP(3);

        private final int code;

        SecurityType(int code) {
            this.code = code;
        }

        /**
         * Although private, this is reachable from the enclosing QRCodeInfo, which is the only
         * caller.
         */
        private int getCode() {
            return code;
        }
    }

    private String account;
    private String credential;
    private String locale;
    private SecurityType securityType;
    private String cameraId;
    private String wifiSsid;
    private String wifiPassword;
    /**
     * When true, each built text is passed through QRCodeTextEncryptor.encrypt before it is
     * returned.
     */
    private boolean encryptType = false;

    public QRCodeInfo(String cameraId, String wifiSsid, String wifiPassword, SecurityType type) {
    	CloudManager mgr = CloudManager.getInstance();
        this.cameraId = cameraId;
        this.account = mgr.getAccount();
        if (!TextUtils.isEmpty(mgr.getPassword())) {
        	this.credential = mgr.getPassword();
        } else if (!TextUtils.isEmpty(mgr.getShortToken())) {
        	this.credential = mgr.getShortToken();
        } else {
        	String token = mgr.getToken();
        	if (!TextUtils.isEmpty(token) && token.startsWith("myfox"))
        		this.credential = token.substring("myfox".length());
        	else
        		this.credential = token;
        }
        this.wifiSsid = wifiSsid;
        this.wifiPassword = wifiPassword;
        this.locale = LocaleUtils.getLocale();
        this.securityType = type;
    }

    public void setEncryptType(boolean encrypt) {
        encryptType = encrypt;
    }

    /**
     * @return the wifiSSID
     */
    public String getWifiSSID() {
        return wifiSsid;
    }

    /**
     * @param wifiSSID the wifiSSID to set
     */
    public void setWifiSSID(String wifiSSID) {
        this.wifiSsid = wifiSSID;
    }

    /**
     * @return the wifiPassword
     */
    public String getWifiPassword() {
        return wifiPassword;
    }

    /**
     * @param wifiPassword the wifiPassword to set
     */
    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String[] toStringArray() {
        // The length is measured on a freshly built text, and 200 or more characters splits the
        // payload into a header text and a Wi-Fi text. The returned texts are rebuilt with new
        // random offsets.
        if (buildQrText().length() >= 200) {
            return new String[] {buildHeaderText(), buildWifiText()};
        }
        return new String[] {buildQrText()};
    }

    @Override
    public String toString() {
        return buildQrText();
    }

    private String buildQrText() {
        String qrText = null;
        String LF = "\n";
        // Non-negative codes add a trailing security line; e.g. WPA2 makes the text end with a
        // line reading 2.
        if (securityType.getCode() >= 0) {
            qrText = cameraId + LF + account + LF
                    + obfuscateText(credential)
                    + LF + wifiSsid + LF
                    + obfuscateText(wifiPassword)
                    + LF + locale + LF
                    + String.valueOf(securityType.getCode());
        } else {
            qrText = cameraId + LF + account + LF
                    + obfuscateText(credential) + LF
                    + wifiSsid + LF
                    + obfuscateText(wifiPassword)
                    + LF + locale;
        }

        if (encryptType) {
            qrText = QRCodeTextEncryptor.encrypt(qrText);
        }
        return qrText;
    }

    private String buildHeaderText() {
        String headerText = null;
        String LF = "\n";
        if (securityType.getCode() >= 0) {
            // The leading 1 tags the header half, which carries every field except the SSID and
            // password.
            headerText = "1" + cameraId + LF + account + LF
                    + obfuscateText(credential)
                    + LF + locale + LF + String.valueOf(securityType.getCode());
        } else {
            headerText = "1" + cameraId + LF + account + LF
                    + obfuscateText(credential)
                    + LF + locale;
        }

        if (encryptType) {
            headerText = QRCodeTextEncryptor.encrypt(headerText);
        }
        return headerText;
    }

    private String buildWifiText() {
        String wifiText = null;
        String LF = "\n";
        // The leading 2 tags the Wi-Fi half, which repeats the camera id ahead of the SSID and
        // password.
        wifiText = "2" + cameraId + LF + wifiSsid + LF + obfuscateText(wifiPassword);

        if (encryptType) {
            wifiText = QRCodeTextEncryptor.encrypt(wifiText);
        }
        return wifiText;
    }

    private String obfuscateText(String credential) {
    	try {
	    	// offset is in 0..79 and is appended as the char offset+33, a printable character from
	    	// '!' to 'p', so the shift can be undone.
	    	int offset = (int)(Math.random()*80);
	    	// Bytes of non-ASCII characters are negative, and shiftChar leaves them unchanged, so
	    	// the shifted bytes still form valid UTF-8.
	    	byte[] data = credential.getBytes("UTF-8");
	    	for (int i=0; i<data.length; i++) {
	    		data[i] = shiftChar(data[i], offset, i, data.length, true);
	    	}
	    	return new String(data, "UTF-8") + (char)(offset + 33);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return "";
    }

    private byte shiftChar(byte c, int offset, int position, int len, boolean forward) {
    	byte res = c;
    	// The shift is len*len + offset*position; e.g. len 3, offset 10 and index 1 give 19,
    	// turning 'A' (65) into 'T' (84).
    	position = len * len + offset * position;
    	// Only printable ASCII from 33 to 126 is shifted; spaces, control characters and negative
    	// bytes pass through unchanged.
    	if (c >= 33 && c <= 126) {
    		if (forward) {
    			// Wraps past '~' back into 33..126: with len 3, offset 10 and index 2 the shift is
    			// 29, so 'z' (122) becomes 33 + (29 - 4) % 94 = 58, which is ':'.
    			if ((c + position) > 126) {
    				res = (byte)('!' + (position - (126 - c))%94);
    			} else {
    				res = (byte)(c + position);
    			}
    		} else {
    			// Backward mode mirrors the forward wrap, running down from '~' whenever the shift
    			// would drop below '!'.
    			if (c - 33 < position) {
    				res = (byte)(126 - (position - (c - 33))%94);
    			} else {
    				res = (byte)(c - position);
    			}
    		}
    	}
    	return res;
    }
}
