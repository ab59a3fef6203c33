package com.arcsoft.fullrelayjni;

/** Stand-in for the relay library's connection settings, the licence key among them. */
public class TCPBufferConfig {
    public TCPBufferConfig(int permissionType, boolean https, String lookupHost, String channel, int port,
            boolean longLine, String licenseKey) {
    }

    public void setClientInfo(String account, String password, String selfId, String resource) {
    }

    public void setPrivateIdConf(String srcId, String unifiedId, String token) {
    }

    public void setPurchaseInfo(String configFile, String certFile) {
    }

    public void setProductInfo(String productKey) {
    }

    public void setShareid(String shareId) {
    }
}
