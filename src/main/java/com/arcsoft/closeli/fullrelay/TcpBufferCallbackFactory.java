/*
 * Supplies TcpBufferManager with a callback that, when asked for a buffer handle, builds a
 * TCPBufferConfig and passes it to the proxy's init call, returning the handle that call yields.
 * The config is built from the camera, the logged-in cloud account and the server settings. The
 * same callback reports the camera's srcId as its device flag. Camera and account values are read
 * when makeBufferHandle runs, not when the callback is built.
 */
package com.arcsoft.closeli.fullrelay;

import android.content.Context;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.utils.DirectoryUtils;
import com.arcsoft.fullrelayjni.TCPBufferConfig;
import com.arcsoft.fullrelayjni.TCPBufferProxy;

class TcpBufferCallbackFactory {
    /**
     * Delegates unchanged, so each call yields a new anonymous callback bound to the given context
     * and camera.
     */
    public static TcpBufferManager.ITcpbufferCallback createTcpBufferCallback(Context context, CameraInfo cameraInfo) {
        return buildTcpBufferCallback(context, cameraInfo);
    }

    public static TcpBufferManager.ITcpbufferCallback buildTcpBufferCallback(Context context, CameraInfo cameraInfo) {
        return new TcpBufferManager.ITcpbufferCallback() {
            public long makeBufferHandle(TCPBufferProxy tcpBufferCallback) {
                // Private-share cameras get permission type 1 and all others get 0.
                int permissionType = cameraInfo.isPrivateShare() ? 1 : 0;
                int hostPort = cameraInfo.getRelayServerPort();
                String selfSrcId = P2pManager.getSelfSrcId(context);
                // The host string is the camera's relay host with the lookup host appended
                // directly. With no relay host set, getRelayServerHost gives an empty string, so
                // only the lookup host remains. The port falls back to CameraInfo's default when
                // it is unset or invalid.
                TCPBufferConfig tcpBufferConfig = new TCPBufferConfig(permissionType, true, cameraInfo.getRelayServerHost() + ServerConfig.getLookupHost(), ServerConfig.getFullRelayChannel(), hostPort, true, "TCP_BUFFER_LICENSE_KEY_PLACEHOLDER");
                // The device's own P2P source id fills both of the last two client-info slots.
                tcpBufferConfig.setClientInfo(CloudManager.getInstance().getAccount(), CloudManager.getInstance().getPassword(), selfSrcId, selfSrcId);
                tcpBufferConfig.setPrivateIdConf(cameraInfo.getSrcId(), CloudManager.getInstance().getUnifiedId(), CloudManager.getInstance().getToken());
                // The file name is appended to the files directory with no separator added here.
                tcpBufferConfig.setPurchaseInfo(DirectoryUtils.getAppFilesDir() + "cloud.ini", ServerConfig.getCertFilePath(true));
                tcpBufferConfig.setProductInfo(Closeli.getProductKey());
                tcpBufferConfig.setShareid(cameraInfo.getShareId());
                return tcpBufferCallback.AM_Tcp_Buffer_Init_Config(tcpBufferConfig, getTcpBufferType());
            }

            public String getDeviceTcpBufFlag() {
                return cameraInfo.getSrcId();
            }
        };
    }

    private static int getTcpBufferType() {
        return 2;
    }
}
