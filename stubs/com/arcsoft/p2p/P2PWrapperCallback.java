package com.arcsoft.p2p;

/** Stand-in for the callback through which the P2P library reports network events. */
public interface P2PWrapperCallback {
    void CBHandleConnectionEvent(P2PWrapper wrapper, String full, int result);

    void CBHandleMUCEvent(P2PWrapper wrapper, String room, String from, String body, int event);

    TransSessionEvent CBHandleFileEvent(P2PWrapper wrapper, long id, String peerId, long fileSize, int event,
            String fileName, boolean incoming);

    void CBHandleFriendEvent(P2PWrapper wrapper, String node, int event, String buf);

    void CBHandleRemoteConnect(P2PWrapper wrapper, long pconn);

    void CBHandleRemoteData(P2PWrapper wrapper, long pconn, int size);

    void CBHandleUserEvent(P2PWrapper wrapper, String full, int status);

    void CBHandleMessageEvent(P2PWrapper wrapper, String full, String body, boolean seen, int when);
}
