package com.arcsoft.esd;

/** Stand-in for a relay server entry of a device. */
public class LECAM_RelayIPInfo {
    public String channelName;
    public String relayHost;
    public String relayPort;
}
