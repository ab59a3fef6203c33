package com.arcsoft.closeli.fullrelay;

import android.content.Context;

import com.arcsoft.closeli.p2p.P2pManager;

/**
 * Builds the live view URL of a camera over P2P: "rtpliveview://" then, joined with '&', the
 * camera's full P2P id, the channel and the handle of the app's P2P node. The full id reads "null"
 * while the camera is not online; TcpBufferManager patches it in later.
 */
class P2pPlayUrlBuilder {

    private P2pPlayUrlBuilder() {
    }

    public static String buildPlayUrl(Context context, String srcId, String channel) {
        return "rtpliveview://" + P2pManager.getFullSrcId(srcId) + "&" + channel + "&"
                + P2pManager.getInstance().getP2pHandle();
    }
}
