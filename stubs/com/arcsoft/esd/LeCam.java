package com.arcsoft.esd;

import com.arcsoft.world.Camera;
import com.arcsoft.world.Cloud;
import com.arcsoft.world.Net;
import com.arcsoft.world.Recordings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the account server's JNI library (ESD): accounts and the cameras bound to them,
 * shares and plans, over the stand-in store of {@link Cloud}. Plans are billing: a camera's plan
 * stays unpaid until a test's own call marks it paid.
 */
public class LeCam {
    private static String lastError = "";

    private LeCam() {
    }

    /** Reads the server config; answers -1 when it cannot, or when no product is named. */
    public static int Init(String configFile, String certFile, String productKey, String productSecret,
            boolean https, boolean debug, String extra) {
        if (productKey == null || productKey.isEmpty() || !Cloud.configure(configFile)) {
            return error(-1);
        }
        Cloud.product = productKey;
        Cloud.secret = productSecret;
        return 0;
    }

    public static void SetLogLevel(int level) {
    }

    public static void SetCurlTimeout(int seconds) {
    }

    public static String GetSDKVersion() {
        return "esd-stand-in 1.0";
    }

    public static String GetLastErrorString() {
        return lastError;
    }

    private static int error(int code) {
        lastError = code == 0 ? "" : "error " + code;
        return code;
    }

    public static int ForgetPassword(String account, String locale, String productKey) {
        return error(Cloud.account(account) == null ? Cloud.EMAIL_NOT_EXIST : 0);
    }

    public static int UpdatePassword(String token, String account, String oldPassword, String newPassword, String deviceId) {
        Cloud.Account a = Cloud.byToken(token);
        if (a == null || !a.matches(account)) {
            return error(Cloud.INVALID_TOKEN);
        }
        int code = Cloud.checkPassword(a, oldPassword);
        if (code == 0) {
            a.password = newPassword;
            Net.push(a, "{\"action\":\"changePassword\"}");
        }
        return error(code);
    }

    /** Signs a phone number in, registering it first when asked; sData carries the token. */
    public static Ret_CourseInfo OpenGetAccessToken(String mobile, String timestamp, boolean autoRegister) {
        Ret_CourseInfo ret = new Ret_CourseInfo();
        Cloud.Account a = Cloud.account(mobile);
        if (a == null && autoRegister) {
            a = Cloud.register(mobile, UUID.randomUUID().toString(), mobile);
        }
        if (a == null) {
            ret.ret = error(Cloud.MOBILE_NOT_EXIST);
        } else {
            ret.sData = "{\"accessToken\":\"" + Cloud.issueToken(a) + "\",\"userId\":\"" + a.unifiedId + "\"}";
        }
        return ret;
    }

    public static Ret_CourseInfo OpenRegUserByMobile(String mobile, String timestamp) {
        Ret_CourseInfo ret = new Ret_CourseInfo();
        Cloud.Account a = Cloud.register(mobile, UUID.randomUUID().toString(), mobile);
        if (a == null) {
            ret.ret = error(Cloud.ACCOUNT_NOT_AVAILABLE);
        } else {
            ret.sData = "{\"userId\":\"" + a.unifiedId + "\"}";
        }
        return ret;
    }

    /** The cameras bound to the token's account or shared with it, with the values of the paths asked. */
    public static Ret_GetDeviceList GetDeviceList(String token, String unused, String account, String extra,
            int[] paths, int[] filters) {
        Ret_GetDeviceList ret = new Ret_GetDeviceList();
        Cloud.Account a = Cloud.byToken(token);
        if (a == null) {
            ret.ret = error(Cloud.INVALID_TOKEN);
            return ret;
        }
        List<Camera> cameras = Cloud.visibleTo(a);
        ret.deviceList = new DeviceInfo[cameras.size()];
        for (int i = 0; i < cameras.size(); i++) {
            ret.deviceList[i] = device(cameras.get(i), a, paths);
        }
        return ret;
    }

    private static DeviceInfo device(Camera c, Cloud.Account viewer, int[] paths) {
        DeviceInfo d = new DeviceInfo();
        Profile p = c.profile;
        d.sDeviceID = c.srcId;
        d.sDid = c.did();
        d.sDeviceName = p.sTitle;
        d.iDeviceStatus = p.iStatus;
        d.sTimeZone = p.sTimeZone;
        d.iServiceID = c.serviceId;
        Cloud.Plan plan = Cloud.plan(c.serviceId);
        d.sServiceName = plan == null ? "" : plan.name();
        d.iDVRDays = c.dvrDays;
        d.iStatus = c.serviceStatus;
        d.sRegion = Recordings.server().replaceFirst("^https?://", "");
        d.sOnlineStatus = c.isOnline() ? "available" : "unavailable";
        d.sModelId = c.model;
        d.sShareId = c.publicShareId;
        d.iShareStatus = c.owner == viewer ? 0 : 3;
        d.sComment = "['FEATURE':16,'HWDID':'" + c.did() + "','HW':'" + c.model + "']";
        LECAM_RelayIPInfo relay = new LECAM_RelayIPInfo();
        relay.channelName = "720p";
        relay.relayHost = "relay." + d.sRegion;
        relay.relayPort = "50921";
        d.cRelayIPList = new LECAM_RelayIPInfo[] {relay};
        StringBuilder values = new StringBuilder("{");
        for (int path : paths) {
            if (path == 38) {
                values.append(values.length() > 1 ? "," : "").append("\"mechicalShutter\":\"").append(p.bMechicalShutter ? "On" : "Off").append('"');
            } else if (path == 2) {
                values.append(values.length() > 1 ? "," : "").append("\"description\":\"audio=").append(c.audioFormat).append('"');
            }
        }
        d.sSettingValues = values.append('}').toString();
        d.sProductKey = c.productKey;
        return d;
    }

    /** Checks the account's short token and the camera's key, binds, and pushes the outcome. */
    public static Ret_CourseInfo BindWiredCameraInfo(String deviceId, String account, String shortToken, String key) {
        Ret_CourseInfo ret = new Ret_CourseInfo();
        final Cloud.Account a = Cloud.account(account);
        final Camera camera = Cloud.camera(deviceId);
        if (a == null || shortToken == null || !shortToken.equals(a.shortToken)) {
            ret.ret = error(Cloud.INVALID_TOKEN);
        } else if (camera == null) {
            ret.ret = error(Cloud.DEVICE_NOT_FOUND);
        } else if (!camera.key.equals(key)) {
            ret.ret = error(Cloud.KEY_WRONG);
        } else {
            int code = camera.bind(a, Cloud.product);
            Net.push(a, code == 0 ? "{\"action\":\"insert\",\"deviceid\":\"" + camera.srcId + "\"}"
                    : "{\"action\":\"insert_error\",\"deviceid\":\"" + camera.srcId + "\",\"errorcode\":" + code + "}");
            ret.sData = "{\"deviceid\":\"" + camera.srcId + "\"}";
        }
        return ret;
    }

    /** Only the owner may unbind; the camera leaves its shares and delete is pushed. */
    public static int DeviceUnregistration(String token, String unused, String account, String srcId, int flag) {
        Cloud.Account a = Cloud.byToken(token);
        Camera camera = Cloud.camera(srcId);
        int code = owned(a, camera);
        if (code == 0) {
            camera.unbind();
            Net.push(a, "{\"action\":\"delete\",\"deviceid\":\"" + camera.srcId + "\"}");
        }
        return error(code);
    }

    private static int owned(Cloud.Account a, Camera camera) {
        if (a == null) {
            return Cloud.INVALID_TOKEN;
        }
        if (camera == null || !camera.mayView(a)) {
            return Cloud.DEVICE_NOT_FOUND;
        }
        return camera.owner == a ? 0 : Cloud.NOT_OWNER;
    }

    public static Ret_ShareDevice DevicePublicShare(String srcId) {
        Ret_ShareDevice ret = new Ret_ShareDevice();
        Camera camera = Cloud.camera(srcId);
        if (camera == null || camera.owner == null) {
            ret.ret = error(Cloud.DEVICE_NOT_FOUND);
            return ret;
        }
        if (camera.publicShareId == null) {
            camera.publicShareId = "ps" + camera.id12;
        }
        ret.shareDevices = new ShareDeviceInfo[] {shared(camera)};
        return ret;
    }

    private static ShareDeviceInfo shared(Camera camera) {
        ShareDeviceInfo info = new ShareDeviceInfo();
        info.deviceId = camera.srcId;
        info.deviceName = camera.profile.sTitle;
        info.onlineStatus = camera.isOnline() ? "available" : "unavailable";
        info.shareId = camera.publicShareId;
        info.shareURL = camera.publicShareId == null ? null : Recordings.server() + "/share/" + camera.publicShareId;
        info.deviceStatus = String.valueOf(camera.profile.iStatus);
        return info;
    }

    public static Ret_ShareDevice GetPublicShareDevices(String productKey) {
        List<ShareDeviceInfo> list = new ArrayList<ShareDeviceInfo>();
        for (Camera camera : Cloud.cameras()) {
            if (camera.publicShareId != null && productKey != null && productKey.equalsIgnoreCase(camera.productKey)) {
                list.add(shared(camera));
            }
        }
        Ret_ShareDevice ret = new Ret_ShareDevice();
        ret.shareDevices = list.toArray(new ShareDeviceInfo[list.size()]);
        return ret;
    }

    /** The owner shares a camera with the named accounts. */
    public static Ret_ShareDevice DevicePrivateShareBatch(String token, String did, String accounts) {
        Ret_ShareDevice ret = new Ret_ShareDevice();
        Camera camera = Cloud.camera(did);
        int code = owned(Cloud.byToken(token), camera);
        Set<Cloud.Account> users = Cloud.accounts(accounts);
        if (code == 0 && users == null) {
            code = Cloud.EMAIL_NOT_EXIST;
        }
        if (code != 0) {
            ret.ret = error(code);
            return ret;
        }
        users.remove(camera.owner);
        camera.sharees.addAll(users);
        Net.sync();
        ret.shareDevices = new ShareDeviceInfo[users.size()];
        for (int i = 0; i < ret.shareDevices.length; i++) {
            ret.shareDevices[i] = shared(camera);
        }
        return ret;
    }

    /** Type 4: the owner ends a share to an account; type 5: a sharee ends the owner's share to it. */
    public static int DeviceShareCancel(String token, String did, String account, int type) {
        Cloud.Account a = Cloud.byToken(token);
        Camera camera = Cloud.camera(did);
        int code;
        if (type == 4) {
            code = owned(a, camera);
            Cloud.Account target = Cloud.account(account);
            if (code == 0 && (target == null || !camera.sharees.remove(target))) {
                code = Cloud.EMAIL_NOT_EXIST;
            }
        } else {
            code = a == null ? Cloud.INVALID_TOKEN : camera == null || camera.owner == null
                    || !camera.owner.matches(account) || !camera.sharees.remove(a) ? Cloud.DEVICE_NOT_FOUND : 0;
        }
        Net.sync();
        return error(code);
    }

    public static Ret_PrivateShareList GetPrivateShareList(String token, String did) {
        Ret_PrivateShareList ret = new Ret_PrivateShareList();
        Camera camera = Cloud.camera(did);
        ret.ret = error(owned(Cloud.byToken(token), camera));
        if (ret.ret == 0) {
            List<ShareDeviceUserInfo> users = new ArrayList<ShareDeviceUserInfo>();
            for (Cloud.Account sharee : camera.sharees) {
                ShareDeviceUserInfo user = new ShareDeviceUserInfo();
                user.account = sharee.name;
                users.add(user);
            }
            ret.shareUserList = users.toArray(new ShareDeviceUserInfo[users.size()]);
        }
        return ret;
    }

    /** The details of a plan on offer; null for an unknown plan or token. */
    public static ServiceInfo[] GetServiceList(String token, int serviceId) {
        Cloud.Plan plan = Cloud.plan(serviceId);
        if (Cloud.byToken(token) == null || plan == null) {
            return null;
        }
        ServiceInfo info = new ServiceInfo();
        info.iServiceID = plan.serviceId;
        info.sServiceName = plan.name();
        info.iDVRDays = plan.days;
        return new ServiceInfo[] {info};
    }

    /** Every plan on offer, of all products and states; buying stays with the billing service. */
    public static Ret_GetServicePurList GetServicePurchaseList(String token, String did, String account) {
        Ret_GetServicePurList ret = new Ret_GetServicePurList();
        if (Cloud.byToken(token) == null) {
            ret.ret = error(Cloud.INVALID_TOKEN);
            return ret;
        }
        List<Cloud.Plan> plans = Cloud.plans();
        ret.servicePurList = new ServicePurInfo[plans.size()];
        for (int i = 0; i < plans.size(); i++) {
            Cloud.Plan plan = plans.get(i);
            ServicePurInfo info = new ServicePurInfo();
            info.sProductKey = plan.productKey;
            info.iStatus = plan.status;
            info.iServiceID = plan.serviceId;
            info.sServiceName = plan.name();
            info.iDVRDays = plan.days;
            info.sProductId = "plan." + plan.serviceId;
            info.renewProductId = "renew." + plan.serviceId;
            ret.servicePurList[i] = info;
        }
        return ret;
    }
}
