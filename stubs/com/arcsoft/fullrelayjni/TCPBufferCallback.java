package com.arcsoft.fullrelayjni;

/** Stand-in for the callback the relay and P2P buffers report through. */
public interface TCPBufferCallback {
    void HandleTCPBufferCB(int nType, String deviceSrcId);

    void HandleTCPBufferCBUserData(int nType, long userData);

    void HandleTCPBufferCBCommon(String deviceSrcId);

    void HandleTCPBufferCBType(int nType, int length, String deviceSrcId);
}
