package com.arcsoft.coreapi.sdk;

import com.arcsoft.world.Camera;
import com.arcsoft.world.Cloud;
import com.arcsoft.world.Recordings;

import java.util.List;

/**
 * Stand-in for the cloud SDK's account and file API: signs in against the stand-in accounts of
 * {@link Cloud} and serves the clips saved in {@link Recordings}. It keeps the session token the
 * way the SDK does, for the calls that take none.
 */
public class CoreCloudAPI {
    private static final CoreCloudAPI instance = new CoreCloudAPI();
    private CoreCloudDef.CoreCloudParam param;
    private String token;
    private volatile int lastError;

    public static CoreCloudAPI getInstance() {
        return instance;
    }

    /** Takes the product's key and secret and the server to sign in at; all must be given. */
    public int init(CoreCloudDef.CoreCloudParam param, boolean https) {
        if (param == null || isEmpty(param.szAppKey) || isEmpty(param.szAppSecret) || isEmpty(param.szAuthServer)) {
            return fail(-1);
        }
        this.param = param;
        Cloud.product = param.szAppKey;
        return 0;
    }

    public void setOauthServer(String server, boolean https) {
    }

    public void setTimeout(long seconds) {
    }

    public void setDebugMode(int mode) {
    }

    public String getVersion() {
        return "corecloud-stand-in 1.0";
    }

    public String getAppKey() {
        return param == null ? null : param.szAppKey;
    }

    public int getLastError() {
        return lastError;
    }

    int fail(int code) {
        lastError = code;
        return code;
    }

    /** Login type 5 takes a token issued to the account in place of its password. */
    public int login(CoreCloudDef.CoreLoginParam loginParam, CoreCloudDef.CoreAccountInfo info) {
        Cloud.Account account = Cloud.account(loginParam.szEmail);
        int code;
        if (account != null && loginParam.nLoginType == 5) {
            code = Cloud.byToken(loginParam.szPassword) == account ? 0 : Cloud.INVALID_TOKEN;
        } else {
            code = Cloud.checkPassword(account, loginParam.szPassword);
        }
        if (code != 0) {
            return fail(code);
        }
        fill(account, info);
        return 0;
    }

    private void fill(Cloud.Account account, CoreCloudDef.CoreAccountInfo info) {
        token = Cloud.issueToken(account);
        info.szEmail = account.name.contains("@") ? account.name : null;
        info.szUserName = account.name;
        info.szUnifiedId = account.unifiedId;
        info.ulUserID = account.userId;
        info.szToken = token;
        info.szShortToken = account.shortToken;
        info.nSubscribe = account.subscribed ? 1 : 0;
        info.szMobile = account.phone;
        info.szProductID = Cloud.product;
    }

    public void setAccessToken(String token) {
        this.token = token;
    }

    /** Checks the token set before and answers who it belongs to. */
    public int accessToken(String locale, String deviceId, CoreCloudDef.CoreAccessTokenResultParam result) {
        Cloud.Account account = Cloud.byToken(token);
        if (account == null) {
            return fail(Cloud.INVALID_TOKEN);
        }
        result.szEmail = account.name.contains("@") ? account.name : null;
        result.szUserName = account.name;
        result.szUnifiedId = account.unifiedId;
        result.ulUserID = account.userId;
        result.ulProductID = Math.abs((long) String.valueOf(Cloud.product).hashCode());
        result.nSubscribe = account.subscribed ? 1 : 0;
        result.szMobile = account.phone;
        result.szShortToken = account.shortToken;
        return 0;
    }

    /** Creates an account, the phone number stored with it, and signs it in. */
    public int register(String name, String password, String mobile, CoreCloudDef.CoreAccountInfo info) {
        if (isEmpty(name) || isEmpty(password)) {
            return fail(Cloud.PASSWORD_EMPTY);
        }
        Cloud.Account account = Cloud.register(name, password, mobile);
        if (account == null) {
            return fail(Cloud.ACCOUNT_NOT_AVAILABLE);
        }
        fill(account, info);
        return 0;
    }

    /** Sends a code to the phone. */
    public int getCaptcha(String phone, int type) {
        if (isEmpty(phone)) {
            return fail(Cloud.MOBILE_NOT_EXIST);
        }
        Cloud.newCaptcha(phone);
        return 0;
    }

    public int resetPassword(String phone, String password, String captcha) {
        int code = Cloud.useCaptcha(phone, captcha);
        if (code != 0) {
            return fail(code);
        }
        Cloud.account(phone).password = password;
        return 0;
    }

    public int subscribeNewsletter(String token, boolean subscribe) {
        Cloud.Account account = Cloud.byToken(token);
        if (account == null) {
            return fail(Cloud.INVALID_TOKEN);
        }
        account.subscribed = subscribe;
        return 0;
    }

    /** The camera the session's account may see, or null with the error set. */
    Camera camera(String srcId) {
        Cloud.Account account = Cloud.byToken(token);
        Camera camera = Cloud.camera(srcId);
        if (account == null) {
            fail(Cloud.INVALID_TOKEN);
        } else if (camera == null || !camera.mayView(account)) {
            fail(Cloud.DEVICE_NOT_FOUND);
        } else {
            return camera;
        }
        return null;
    }

    /** A camera's saved clips, newest first, a page after the last file id given. */
    public CoreCloudDef.CoreFileListParam getFileList(CoreCloudDef.CoreGetFileListParam in, String region) {
        Camera camera = camera(in.szDeviveID);
        if (camera == null) {
            return null;
        }
        List<Recordings.Clip> clips = Recordings.clips(camera, in.szLastFileID);
        int size = (int) Math.min(clips.size(), in.lPageSize > 0 ? in.lPageSize : clips.size());
        CoreCloudDef.CoreFileListParam out = new CoreCloudDef.CoreFileListParam();
        out.pFileInfo = new CoreCloudDef.CoreFileInfo[size];
        for (int i = 0; i < size; i++) {
            Recordings.Clip clip = clips.get(i);
            CoreCloudDef.CoreFileInfo file = new CoreCloudDef.CoreFileInfo();
            file.szFileID = clip.id;
            file.szName = clip.name;
            file.dwFileType = 100;
            file.eUploadStatus = 1;
            file.llSize = clip.size;
            file.szDownloadServer = Recordings.server();
            file.ulCreateTime = clip.created;
            file.szDuration = String.valueOf((clip.end - clip.start) / 1000);
            file.lVersion = clip.version;
            out.pFileInfo[i] = file;
        }
        out.bHasMore = size < clips.size();
        return out;
    }

    public int removeFile(String fileId, int version, String region) {
        int code = Recordings.removeClip(Cloud.byToken(token), fileId, version);
        return code == 0 ? 0 : fail(code);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
