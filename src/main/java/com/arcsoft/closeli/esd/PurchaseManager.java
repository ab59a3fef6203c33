/*
 * Process-wide entry point to the ESD native library. The static block loads the native libraries
 * once, when the class initializes. init sets logging, the request timeout, and LeCam's config,
 * certificate and product credentials, and the other methods either call LeCam or Setting directly
 * or build a one-shot task and return its result. deleteCamera and SaveSettingByPaths read the
 * token, and deleteCamera the account, from CloudManager at call time. uninit drops the singleton
 * and sets the log level to 0; the native libraries stay loaded, and the next getInstance creates
 * a new instance.
 */
package com.arcsoft.closeli.esd;

import android.content.Context;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.utils.DirectoryUtils;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Profile;
import com.arcsoft.esd.Setting;

public class PurchaseManager {
    static {
        // A library that cannot be loaded throws UnsatisfiedLinkError during class initialization,
        // and later uses of the class fail.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("crypto.so");
        System.loadLibrary("ssl.so");
        System.loadLibrary("ESD");
    }

    private static PurchaseManager instance;

    /**
     * Creates the instance on the first call and returns that same one until uninit clears it.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }

        return instance;
    }

    public static void uninit() {
        // Level 0 is set every time, whereas init raises it to 3 only when SDK logging is enabled.
        LeCam.SetLogLevel(0);
        instance = null;
    }

    /**
     * Call this before the task methods so LeCam has its config path, certificate and product
     * credentials. It returns true whatever LeCam.Init does.
     */
    public boolean init(Context context) {
        if (Log.isSDKLogEnabled()) {
            LeCam.SetLogLevel(3);
        }

        // deleteCamera later raises this timeout to 150, and only another init call sets it back
        // to 30.
        LeCam.SetCurlTimeout(30);

        // The file name is appended with no separator, so the directory string has to end in one.
        final String configPath = DirectoryUtils.getAppFilesDir() + "cloud.ini";
        LeCam.Init(configPath, ServerConfig.getCertFilePath(),
                Closeli.getProductKey(), Closeli.getProductSecret(),
                false, false, "");

        Log.d("PURCHASEMANAGER", "ESD version: " + getSdkVersion());

        return true;
    }


    public String getSdkVersion() {
        return LeCam.GetSDKVersion();
    }

    public GetCameraListResult getCameraList(String account, String accessToken) {
        return new GetCameraListTask(account, accessToken).getCameraList();
    }

    public int deleteCamera(String srcId) {
        LeCam.SetCurlTimeout(150);
        // The token and account are looked up from CloudManager on each call; the null and 0
        // arguments are passed as they stand.
        int ret = LeCam.DeviceUnregistration(CloudManager.getInstance().getToken(),
                null,
                CloudManager.getInstance().getAccount(),
                srcId, 0);
        return ret;
    }

    public ForgetPasswordResult forgetPassword(String account) {
        return new ForgetPasswordTask(account).forgetPassword();
    }

    public GetCloseliServiceDetailsResult getCloseliServiceDetails(CameraInfo camera, String token) {
        return new GetCloseliServiceDetailsTask(camera, token).getServiceDetails();
    }

    public GetAvailableCloseliServiceResult getAvailableCloseliService(String account, String srcId, String token) {
        return new GetAvailableCloseliServiceTask(account, token, srcId).getAvailableServices();
    }

    /**
     * The token and own srcId are looked up per call, and the current time in milliseconds is sent
     * as a string. The raw return code goes back to the caller, and LeCam's last error string is
     * only logged.
     */
    public int SaveSettingByPaths(Context context, String srcId, Profile profile, int[] iPaths) {
        int ret = Setting.SaveSettingByPaths(srcId, CloudManager.getInstance().getToken(),
                iPaths, profile, P2pManager.getSelfSrcId(context), String.valueOf(System.currentTimeMillis()), -1);
        Log.d("PURCHASEMANAGER", String.format("SaveSettingByPaths result=[%s], error=[%s]", ret, LeCam.GetLastErrorString()));
        return ret;
    }

    public ChangePasswordResult changePassword(Context context, String account, String oldPwd, String newPwd) {
        return new ChangePasswordTask(context, account, newPwd, oldPwd).changePassword();
    }

    public ShareCameraPublicResult shareCameraPublic(CameraInfo camera) {
        return new SharePublicCameraTask(camera).sharePublic();
    }

    public GetPublicCameraResult getPublicCameraList() {
        return new GetPublicCameraListTask().getPublicCameraList();
    }

    /**
     * isCameraToken becomes GetAccessTokenTask's mobileFlag unchanged.
     */
    public GetAccessTokenByMobileResult getAccessTokenByMobile(String mobile, boolean isCameraToken) {
        return new GetAccessTokenTask(mobile, isCameraToken).start();
    }

    public Register3rdAccountByMobileResult register3rdAccountByMobile(String mobile) {
        return new RegisterUserByMobileTask(mobile).start();
    }

}
