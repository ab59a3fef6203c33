package com.arcsoft.closeli.p2p;

import com.arcsoft.closeli.Log;
import com.arcsoft.p2p.P2PWrapper;

/**
 * Logs the P2P node out. A logged-in status moves to logging out and ends at initialized, so a
 * later login can run; any other status is left as it is.
 */
class LogoutP2pTask {
    private final P2PWrapper wrapper;

    public LogoutP2pTask(P2PWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void logout() {
        Log.d("LOGOUTP2PTASK", "LogoutTask start, status: " + P2pManager.getInstance().getP2pStatus());
        if (wrapper != null && P2pManager.getInstance().getP2pStatus() == P2pManager.Status_LoggedIn) {
            P2pManager.getInstance().setP2pStatus(P2pManager.Status_LoggingOut);
            int result = wrapper.Logout();
            P2pManager.getInstance().setP2pStatus(P2pManager.Status_Initialized);
            Log.d("LOGOUTP2PTASK", "LogoutTask end, result: " + result);
        }
    }
}
