package com.arcsoft.p2p;

import android.content.Context;

import com.arcsoft.world.Cloud;
import com.arcsoft.world.Net;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the P2P library's JNI wrapper: an app node on the stand-in P2P network of
 * {@link Net}, which signs in against the stand-in accounts and reaches the simulated cameras.
 */
public class P2PWrapper {
    private final P2PWrapperCallback callback;
    private Net.Node node;

    private P2PWrapper(P2PWrapperCallback callback) {
        this.callback = callback;
    }

    public static P2PWrapper getInstance(P2PWrapperCallback callback) {
        return new P2PWrapper(callback);
    }

    public void SetLogMode(boolean enable, boolean toFile) {
    }

    /** Joins the network; the config file must be readable and a product named. */
    public int StartP2P(String configFile, String certFile, String product, Context context, int udpNum, boolean flag) {
        if (!new File(configFile).canRead() || product == null || product.isEmpty()) {
            return -1;
        }
        Cloud.product = product;
        node = Net.join(this, callback);
        return 0;
    }

    public void HideOtherProductNode(boolean hide) {
    }

    public int StopP2P() {
        if (node != null) {
            Net.leave(node);
            node = null;
        }
        return 0;
    }

    public String GetSdkVersion() {
        return "p2p-stand-in 1.0";
    }

    /** The product part of the cameras' source ids. */
    public String GetSoftwareId() {
        return "xxxxS";
    }

    /** The node's own full id once it is logged in. */
    public String Getp2pId() {
        return node == null ? null : node.fullId();
    }

    public long GetNativeP2PHandle() {
        return node == null ? 0 : node.handle;
    }

    /** Login type 2 names the account by unified id, types 0 and 1 by phone or email. */
    public int Login(int type, String id, String password, String self, String resource, String device) {
        if (node == null || Net.signInDown) {
            return Net.TIMEOUT;
        }
        Cloud.Account account = Cloud.account(id);
        int code = Cloud.checkPassword(account, password);
        if (code == Cloud.OK) {
            Net.logIn(node, account, self);
        }
        return code;
    }

    public int AccessToken(int type, String unifiedId, String token, String self) {
        if (node == null || Net.signInDown) {
            return Net.TIMEOUT;
        }
        Cloud.Account account = Cloud.byToken(token);
        if (account == null || !account.unifiedId.equals(unifiedId)) {
            return Cloud.INVALID_TOKEN;
        }
        Net.logIn(node, account, self);
        return 0;
    }

    public int Logout() {
        if (node != null) {
            Net.logIn(node, null, null);
        }
        return 0;
    }

    public String GetToken() {
        return node == null ? null : node.token;
    }

    public int SendMessage(String fullId, String message, int timeout, boolean reliable, boolean offline) {
        return node == null ? -1 : Net.send(node, fullId, message);
    }

    public long CreateAppObjByFullId(String fullId) {
        return node == null ? 0 : Net.open(node, fullId);
    }

    public void DestroyAppObj(long session) {
        Net.close(session);
    }

    public boolean SendData(long session, byte[] data, boolean reliable) {
        Net.Session s = Net.session(session);
        if (s == null) {
            return false;
        }
        s.toCamera.write(data);
        return true;
    }

    public byte[] RecvData(long session, int length, int timeout) {
        Net.Session s = Net.session(session);
        return s == null ? null : s.toApp.read(length, timeout);
    }

    public boolean RecvDataWithBuf(long session, byte[] buffer, int length, int timeout) {
        byte[] data = RecvData(session, length, timeout);
        if (data == null) {
            return false;
        }
        System.arraycopy(data, 0, buffer, 0, length);
        return true;
    }

    public String GetPeerId(long session) {
        Net.Session s = Net.session(session);
        return s == null ? null : s.camera.fullId();
    }

    public String[] GetFriendList() {
        if (node == null) {
            return null;
        }
        List<String> friends = node.friends();
        return friends.toArray(new String[friends.size()]);
    }

    public int AddFriend(String srcId, String message) {
        if (node == null || Net.camera(srcId) == null) {
            return -1;
        }
        Net.befriend(node, srcId, true);
        return 0;
    }

    public int RemoveFriend(String srcId, int flag) {
        if (node != null) {
            Net.befriend(node, srcId, false);
        }
        return 0;
    }

    public int FriendAccept(String node, boolean accept) {
        return 0;
    }

    public int StartLANPattern(String nodeName, String product) {
        if (node == null) {
            return -1;
        }
        Net.lan(node, true);
        return 0;
    }

    public int StopLANPattern() {
        if (node != null) {
            Net.lan(node, false);
        }
        return 0;
    }
}
