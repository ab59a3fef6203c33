/*
 * Holds one Wi-Fi network entry: a BSSID, SSID, encryption name, password, signal and connected
 * flag. The first constructor sets the password and leaves signal and connected at 0. The second
 * sets signal and connected and leaves the password null. toString prints every field but masks
 * the password.
 */
package com.arcsoft.closeli.model;

public class WifiAccountInfo {
    private String bssid;
    private String ssid;
    private String encryption;
    private String password;
    private int signal;
    private int connected;

    public WifiAccountInfo(String bssid, String ssid, String encryption, String password) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.encryption = encryption;
        this.password = password;
    }

    public WifiAccountInfo(String bssid, String ssid, int signal, String encryption, int connected) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.signal = signal;
        this.encryption = encryption;
        this.connected = connected;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getPassword() {
        return password;
    }

    public int getSignal() {
        return signal;
    }

    public int getConnected() {
        return connected;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(String.format("bssid: %s, ", bssid));
        sb.append(String.format("ssid: %s, ", ssid));
        sb.append(String.format("encryption: %s, ", encryption));
        // A fixed mask is printed whatever the password holds, null included, so the real value
        // never appears in the string.
        sb.append(String.format("password: %s, ", "******"));
        sb.append(String.format("signal: %d, ", signal));
        sb.append(String.format("connected: %d", connected));
        sb.append("]");

        return sb.toString();
    }
}
