package com.arcsoft.closeli;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.arcsoft.closeli.addcamera.AddCameraByDeviceIdTask;
import com.arcsoft.closeli.addcamera.AddCameraByIdTask;
import com.arcsoft.closeli.addcamera.AddCameraByQrCodeTask;
import com.arcsoft.closeli.addcamera.AddCameraBySmartLinkTask;
import com.arcsoft.closeli.addcamera.AddCameraResult;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.cloud.DeleteClipsResult;
import com.arcsoft.closeli.cloud.GetFavoriteInfoTask;
import com.arcsoft.closeli.cloud.GetTimelineEventListTask;
import com.arcsoft.closeli.cloud.GetTimelineSectionListTask;
import com.arcsoft.closeli.cloud.LoginCloudResult;
import com.arcsoft.closeli.cloud.MakeTimelineClipResult;
import com.arcsoft.closeli.cloud.MakeTimelineClipTask;
import com.arcsoft.closeli.cloud.RegisterResult;
import com.arcsoft.closeli.cloud.SubscribeNewsletterResult;
import com.arcsoft.closeli.esd.CameraSettingParams;
import com.arcsoft.closeli.esd.CameraSettingResult;
import com.arcsoft.closeli.esd.CameraSettingTask;
import com.arcsoft.closeli.esd.ChangePasswordResult;
import com.arcsoft.closeli.esd.ForgetPasswordResult;
import com.arcsoft.closeli.esd.GetAccessTokenByMobileResult;
import com.arcsoft.closeli.esd.GetAvailableCloseliServiceResult;
import com.arcsoft.closeli.esd.GetCameraListResult;
import com.arcsoft.closeli.esd.GetCameraSettingsTask;
import com.arcsoft.closeli.esd.GetCloseliServiceDetailsResult;
import com.arcsoft.closeli.esd.GetPublicCameraResult;
import com.arcsoft.closeli.esd.PurchaseManager;
import com.arcsoft.closeli.esd.Register3rdAccountByMobileResult;
import com.arcsoft.closeli.esd.RemoveCameraResult;
import com.arcsoft.closeli.esd.RemoveCameraTask;
import com.arcsoft.closeli.esd.ShareCameraCancelShareTask;
import com.arcsoft.closeli.esd.ShareCameraGetShareListTask;
import com.arcsoft.closeli.esd.ShareCameraPublicResult;
import com.arcsoft.closeli.esd.ShareCameraToUsersTask;
import com.arcsoft.closeli.fullrelay.TcpBufferManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.CameraUpdateInfo;
import com.arcsoft.closeli.model.LoginResult;
import com.arcsoft.closeli.model.MagicZoomInfo;
import com.arcsoft.closeli.model.PtzPositionInfo;
import com.arcsoft.closeli.model.VideoClipInfo;
import com.arcsoft.closeli.model.WifiAccountInfo;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.p2p.StartLanModeResult;
import com.arcsoft.closeli.ptz.GetPtzPositionResult;
import com.arcsoft.closeli.ptz.PtzManager;
import com.arcsoft.closeli.qrcode.QRCodeInfo;
import com.arcsoft.closeli.sdcard.FormatSDCardTask;
import com.arcsoft.closeli.sdcard.GetSDCardEventListTask;
import com.arcsoft.closeli.sdcard.GetSDCardSectionListTask;
import com.arcsoft.closeli.sdcard.GetSdCardInfoTask;
import com.arcsoft.closeli.sdcard.SdCardInfo;
import com.arcsoft.closeli.update.UpdateManager;
import com.arcsoft.closeli.upns.RegisterNotificationServiceResult;
import com.arcsoft.closeli.upns.UPNSManager;
import com.arcsoft.closeli.utils.CloseliUtils;
import com.arcsoft.closeli.utils.DirectoryUtils;
import com.arcsoft.closeli.utils.PreferenceUtils;
import com.arcsoft.closeli.wifi.CameraWiFiManager;
import com.arcsoft.closeli.wifi.GetCameraWiFiListResult;
import com.arcsoft.closeli.xmpp.XmppDef;
import com.arcsoft.closeli.xmpp.XmppMessageManager;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.arcsoft.slink.SmartLinkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * This is the main entry point of Closeli SDK.
 */
public final class Closeli {
    /**
     * Global singleton instance of Closeli SDK.
     */
    private static Closeli instance;

    /**
     * The allocated product key of the integrated application.
     */
    private static String productKey;

    /**
     * The allocated product secret of the integrated application.
     */
    private static String productSecret;

    /**
     * Get the version of the SDK.
     *
     * @return The version string, e.g. "1.0.0.1"
     */
    public static String getSdkVersion() {
        // The constructor compares this value with the version saved in preferences and stores it
        // when they differ.
        return "1.0.0.62";
    }

    /**
     * Initialize the Closeli SDK.
     *
     * @param context The application context, can not be null.
     * @param productKey The allocated product key, can not be null.
     * @param productSecret The allocated product secret, can not be null.
     * @param serverType The server to use.
     * @return True, initialize successfully; False, already initialized.
     */
    public static boolean init(Context context, String productKey, String productSecret,
            ServerConfig.ServerType serverType) {
        // A second call is refused and changes neither the stored key, the secret nor the server.
        // uninit() must run first to initialise again with other values.
        if (isInited()) {
            Log.w("CLOSELI", "Initialize failed: already initialized");
            return false;
        }

        Closeli.productKey = productKey;
        Closeli.productSecret = productSecret;

        // Must run before the constructor below, because copyCloudConfigFile() picks which
        // cloud_*.ini becomes cloud.ini from the server set here.
        ServerConfig.setServers(serverType);

        // Only the application context is passed on, so the managers set up by the constructor do
        // not hold the caller's Activity or Service.
        instance = new Closeli(context.getApplicationContext(), productKey, productSecret);
        return true;
    }

    /**
     * The instance is cleared first so isInited() turns false, then each manager is released.
     * logout() is not called here.
     */
    public static void uninit() {
        instance = null;
        CloudManager.uninit();
        P2pManager.uninit();
        PurchaseManager.uninit();
        UPNSManager.uninit();
        UpdateManager.uninit();
    }

    /**
     * Get the product key.
     *
     * @return The product key, it will be null if not initialized.
     */
    public static String getProductKey() {
        return productKey;
    }

    /**
     * Get the product secret.
     *
     * @return The product secret, it will be null if not initialized.
     */
    public static String getProductSecret() {
        return productSecret;
    }

    /**
     * Check the SDK initialized or not.
     *
     * @return True, it is initialized; False, it is not initialized.
     */
    public static boolean isInited() {
        return instance != null;
    }

    /**
     * Enable the SDK debug log.
     *
     * @param enable True, enable the debug log; False, disable the debug log.
     */
    public static void enableDebugLog(boolean enable) {
        // LOG_LEVEL_ALL sets every bit, so it covers the error, info and debug bits described below
        // and any higher ones.
        int logLevel = Log.LOG_LEVEL_DISABLE;
        if (enable) {
            logLevel = Log.LOG_LEVEL_ALL;
        }
        setDebugLogLevel(logLevel);
    }

    /**
     * Set the SDK debug log level.
     * 0 - disable debug log
     * bit 0 - log error
     * bit 1 - log info
     * bit 2 - log debug
     * For example, "0x03" means to log error and info level.
     * @param logLevel The debug log level.
     */
    public static void setDebugLogLevel(int logLevel) {
        // For example, 0x05 turns on error (bit 0) and debug (bit 2) but leaves info (bit 1) off.
        Log.setLogLevel(logLevel);
    }

    /**
     * Register a new Closeli account.
     *
     * If loggedin is true and the registration succeeds, the account is also logged in.
     *
     * @param username The username of the account.
     * @param password The password of the account.
     * @param loggedin If the user should be logged in automatically after the register operation.
     * @return The result of the register operation; it is marked as logged in when the account
     * has been logged in.
     * @see #login(String, String)
     * @see #loginWithToken(String, String)
     */
    public static RegisterResult register(String username, String password, boolean loggedin) {
        // The phone number is null here; registerWithPhoneNumber() passes its own.
        RegisterResult result = CloudManager.getInstance().registerAccount(username, password, null);
        // Auto-login runs only when registration succeeded. If the P2P login then fails, the
        // returned code is still 0 but the logged-in flag stays false. Callers that asked for
        // loggedin must check that flag, not just the code.
        if (result.getCode() == 0 && loggedin) {
            LoginResult p2pResult = P2pManager.getInstance().loginP2p(
                    null, result.getUnifiedId(), password, result.getToken()).toLoginResult();
            if (p2pResult.getCode() == 0) {
                result.setLoggedIn(true);
                // Account info is filled in only after both the registration and the P2P login
                // succeed.
                CloudManager.getInstance().getAccountInfo().parse(result);
            }
        }

        return result;
    }

    public static RegisterResult registerWithPhoneNumber(String username, String password,
            String phoneNumber, boolean loggedin) {
        // Same flow as register(), except that the phone number goes to the cloud registration.
        RegisterResult result = CloudManager.getInstance().registerAccount(username, password, phoneNumber);
        if (result.getCode() == 0 && loggedin) {
            LoginResult p2pResult = P2pManager.getInstance().loginP2p(
                    null, result.getUnifiedId(), password, result.getToken()).toLoginResult();
            if (p2pResult.getCode() == 0) {
                result.setLoggedIn(true);
                CloudManager.getInstance().getAccountInfo().parse(result);
            }
        }

        return result;
    }

    /**
     * Login to the cloud.
     * After then user has logged in successfully, any API with token parameter can be invoked.
     *
     * @param username The username of the account.
     * @param password The password of the account.
     * @return The result of the login operation, code 0 means succeeded.
     * @see #loginWithToken(String, String)
     * @see #logout()
     */
    public static LoginResult login(String username, String password) {
        return loginInternal(username, password, -1);
    }

    /**
     * Login to the cloud with a token.
     *
     * @param username The username of the account.
     * @param password The token of the account.
     * @return The result of the login operation.
     * @see #login
     */
    public static LoginResult loginWithHeMuToken(String username, String password) {
        // The token travels in the password parameter. The only difference from login() is the 5
        // passed here instead of -1.
        return loginInternal(username, password, 5);
    }

    private static LoginResult loginInternal(String username, String password, int method) {
        // The cloud login comes first because the P2P login needs the unified ID, password and
        // token it returns.
        LoginCloudResult cloudResult = CloudManager.getInstance().loginCloud(username, password, null, method);
        if (cloudResult.getCode() == 0) {
            // The P2P login uses the password returned by the cloud login, not the one the caller
            // passed in.
            LoginResult p2pResult = P2pManager.getInstance().loginP2p(
                    null, cloudResult.getUnifiedId(), cloudResult.getPassword(), cloudResult.getToken()).toLoginResult();
            if (p2pResult.getCode() == 0) {
                CloudManager.getInstance().getAccountInfo().parse(cloudResult);
            }
            // The P2P result is returned, so code 0 means both logins succeeded. Account info is
            // updated only in that case.
            return p2pResult;
        } else {
            // A cloud failure skips the P2P login entirely, and the cloud result is converted and
            // returned.
            return cloudResult.toLoginResult();
        }
    }

    /**
     * Login the user with token.
     *
     * If it succeeds, the result code is 0.
     * After then user has logged in successfully, any API with token parameter can be invoked.
     *
     * @param unifiedId The globally unique ID of the cloud account.
     * @param token The token of the account.
     * @return The login result.
     * @see #login(String, String)
     * @see #logout()
     */
    public static LoginResult loginWithToken(String unifiedId, String token) {
        // Defaults forceLogin to true.
        return loginWithToken(unifiedId, token, true);
    }

    public static LoginResult loginWithToken(String unifiedId, String token, boolean forceLogin) {
        // While a session exists this returns ALREADY_LOGGED_IN without any network call. logout()
        // must run before logging in with another token.
        if (CloudManager.getInstance().isLoggedIn()) {
            Log.d("CLOSELI", "Already logged in.");
            return new LoginResult(ErrorDef.ALREADY_LOGGED_IN, null);
        }

        LoginTask task = new LoginTask(unifiedId, token, forceLogin);
        return task.login();
    }

    /**
     * Logout the cloud.
     *
     * After invoking this API, the caller can invoke login() API to login again.
     *
     * @see #login(String, String)
     * @see #loginWithToken(String, String)
     */
    public static void logout() {
        // The SDK stays initialised, so login() or loginWithToken() can be called again
        // afterwards.
        P2pManager.getInstance().logoutP2p();
        CloudManager.getInstance().logoutCloud();
        UPNSManager.getInstance().logout();
        TcpBufferManager.stop();
    }

    /**
     * Request a password reset for a Closeli account.
     *
     * @param username The username of the account.
     * @return The forget password result.
     */
    public static ForgetPasswordResult forgetPassword(String username) {
        return PurchaseManager.getInstance().forgetPassword(username);
    }

    /**
     * Get all cameras of an account.
     *
     * This api must be called after account has logged in.
     *
     * @return The camera list of the account.
     */
    public static GetCameraListResult getCameraList() {
        // Reads the account and token of the current session, so this works only after a
        // successful login.
        String account = CloudManager.getInstance().getAccount();
        String token = CloudManager.getInstance().getToken();
        return PurchaseManager.getInstance().getCameraList(account, token);
    }

    /**
     * Get the Closeli service information of a camera.
     *
     * @param camera The camera information.
     * @return The camera closeli service's detail.
     */
    public static GetCloseliServiceDetailsResult getCloseliServiceDetailsInfo(CameraInfo camera) {
        String token = CloudManager.getInstance().getToken();

        PurchaseManager m = PurchaseManager.getInstance();
        return m.getCloseliServiceDetails(camera, token);
    }

    /**
     * Get the user's available Closeli service that can be updated to the specified camera.
     *
     * @param camera The new camera information.
     * @return The available service list.
     */
    public static GetAvailableCloseliServiceResult getAvailableCloseliServices(CameraInfo camera) {
        String account = CloudManager.getInstance().getAccount();
        String token = CloudManager.getInstance().getToken();
        // The lookup uses the camera's DID together with the session's account and token.
        return PurchaseManager.getInstance().getAvailableCloseliService(account, token, camera.getDid());
    }

    /**
     * Returns the connect id of the phone, which is its MAC address.
     * @param context The context.
     * @return The connect id.
     */
    public static String getConnectId(Context context) {
        return CloseliUtils.getMacAddress(context);
    }
    /**
     * This API is used to add a camera by device id.
     *
     * @return The added camera information.
     */
    public static AddCameraResult addCameraByDeviceId(String deviceId, String activeCode) {
        AddCameraByDeviceIdTask task = new AddCameraByDeviceIdTask(P2pManager.getInstance().getP2pWrapper(),
                deviceId, activeCode);
        return task.start();
    }

    /**
     * Add a camera by id.
     *
     * @param deviceId The device id.
     * @param activeCode The activeCode.
     * @return The added camera information.
     */
    public static AddCameraResult addCameraById(String deviceId, String activeCode) {
        AddCameraByIdTask task = new AddCameraByIdTask(deviceId, activeCode);
        return task.start();
    }

    /**
     * Add camera by qrcode
     *
     * @param qrCode  The QR code.
     * @param previewWidth  The width of camera preview size.
     * @param previewHeight The height of camera preview size.
     * @param callback The QR code callback.
     * @return the result of add camera by qrcode
     */
    public static AddCameraResult addCameraByQrCode(QRCodeInfo qrCode, int previewWidth, int previewHeight,
            AddCameraByQrCodeTask.IAddCameraByQrCodeCallback callback) {
        // Any exception is logged and reported as GENERATE_QRCODE_FAILED instead of propagating,
        // including runtime exceptions thrown while building or running the task.
        try {
            AddCameraByQrCodeTask task = new AddCameraByQrCodeTask(qrCode, previewWidth, previewHeight, callback);
            return task.start();
        } catch (Exception e) {
            Log.info("CLOSELI", e, "addCameraByQrCode");
        }
        return new AddCameraResult(ErrorDef.GENERATE_QRCODE_FAILED, null);
    }

    /**
     * Add camera by smart link.
     *
     * @param slnInfo The result of SmartLink
     * @return the result of add camera by smart link.
     */
    public static AddCameraResult addCameraBySmartLink(SmartLinkInfo slnInfo) {
        // Same pattern as addCameraByQrCode(): any exception becomes ADDCAMERA_BY_SLINK_FAILED.
        try {
            AddCameraBySmartLinkTask task = new AddCameraBySmartLinkTask(slnInfo);
            return task.start();
        } catch (Exception e) {
            Log.info("CLOSELI", e, "addCameraBySmartLink");
        }
        return new AddCameraResult(ErrorDef.ADDCAMERA_BY_SLINK_FAILED, null);
    }

    /**
     * Remove a camera from an account.
     *
     * @param camera The camera information.
     * @return The remove result.
     */
    public static RemoveCameraResult removeCamera(CameraInfo camera) {
        // The camera is identified by its source ID; the second argument is null.
        RemoveCameraTask task = new RemoveCameraTask(camera.getSrcId(), null);
        return task.start();
    }

    /**
     * Request a captcha.
     * @param count_code The account.
     * @param phoneNumber The captcha type parameter.
     * @return The result code.
     */
    public static int getCaptcha(String count_code, int phoneNumber){
        return CloudManager.getInstance().getCaptcha(count_code, phoneNumber);
    }

    /**
     * Register a camera message listener.
     *
     * Camera message like the device on-off line message will be reported to the listener.
     *
     * @param listener The camera message listener.
     * @see com.arcsoft.closeli.p2p.OnCameraMessageListener
     * @see #unreigsterCameraMessageListener(OnCameraMessageListener)
     */
    public static void registerCameraMessageListener(OnCameraMessageListener listener) {
        P2pManager.getInstance().addMessageListener(listener);
    }

    /**
     * Unregister a camera message listener.
     *
     * @param listener The camera message listener.
     * @see com.arcsoft.closeli.p2p.OnCameraMessageListener
     * @see #registerCameraMessageListener(OnCameraMessageListener)
     */
    public static void unreigsterCameraMessageListener(OnCameraMessageListener listener) {
        P2pManager.getInstance().removeMessageListener(listener);
    }

    /**
     * Share a camera to public.
     * @param cameraInfo The information of the camera to share.
     * @return the result of share a camera to public.
     */
    public static ShareCameraPublicResult shareCameraToPublic(CameraInfo cameraInfo){
        return PurchaseManager.getInstance().shareCameraPublic(cameraInfo);
    }

    /**
     * Get public camera list.
     * @return public camera list.
     */
    public static GetPublicCameraResult getPublicCameraList(){
        return PurchaseManager.getInstance().getPublicCameraList();
    }

    /**
     * Get the thumbnail of a camera.
     *
     * @param camera The camera information.
     * @param picUrl The picture URL.
     * @param file The file for saving the thumbnail image.
     * @return The result, refer to the "GetCameraThumbnailResult" class.
     */
    public static GetCameraThumbnailResult getCameraThumbnail(CameraInfo camera, String picUrl, String file) {
        GetCameraThumbnailTask task = new GetCameraThumbnailTask(camera.getSrcId(), picUrl, file);
        return task.execute();
    }

    /**
     * Get the thumbnail of a camera.
     *
     * @param camera The camera information.
     * @param wrapper The TCP buffer wrapper.
     * @param file The file for saving the thumbnail image.
     * @return The result, refer to the "GetCameraThumbnailResult" class.
     */
    public static GetCameraThumbnailResult getCameraThumbnail(CameraInfo camera, TcpBufferManager.ITcpBufferWrapper wrapper, String file) {
        GetCameraThumbnailTask task = new GetCameraThumbnailTask(camera.getSrcId(), wrapper, file);
        return task.execute();
    }

    /**
     * Get the thumbnail of a camera.
     *
     * @param camera The camera information.
     * @param file The file for saving the thumbnail image.
     * @return The result, refer to the "GetCameraThumbnailResult" class.
     */
    public static GetCameraThumbnailResult getCameraThumbnail(CameraInfo camera, String file) {
        // Uses the shared P2P wrapper, unlike the overloads that take a wrapper or a picture URL.
        GetCameraThumbnailTask task = new GetCameraThumbnailTask(camera.getSrcId(),
                P2pManager.getInstance().getP2pWrapper(), file);
        return task.execute();
    }

    /**
     * Get the settings of an camera.
     *
     * @param context The application context.
     * @param camera The camera information.
     * @return The settings of the camera.
     */
    public static CameraSettingParams getCameraSettings(Context context, CameraInfo camera) {
        GetCameraSettingsTask task = new GetCameraSettingsTask(context, camera);
        return task.start();
    }

    /**
     * Change the settings of an camera.
     *
     * @param context The application context.
     * @param settingType The type of the setting.
     * @param params The new parameters of the setting.
     * @return The result, refer to the "CameraSettingResult" class.
     */
    public static CameraSettingResult changeCameraSettings(Context context,
            CameraSettingParams.CameraSettingType settingType, CameraSettingParams params) {
        // A null type or null params returns code INVALID_PARAMS without starting any task.
        if (settingType == null || params == null) {
            return new CameraSettingResult(ErrorDef.INVALID_PARAMS);
        }

        CameraSettingTask task = new CameraSettingTask(context, settingType, params);
        return task.start();
    }

    /**
     * Get the WiFi list scanned by a camera.
     *
     * @param camera The camera which will execute the scan WiFi task.
     * @return The WiFi list that the camera scans.
     */
    public static GetCameraWiFiListResult getCameraWiFiList(CameraInfo camera) {
        return CameraWiFiManager.getCameraWiFiList(camera);
    }

    /**
     * Send WiFi account to a camera.
     *
     * @param camera The camera which will receive the WiFi account.
     * @param wifiAccount The WiFi account information that will be send to the camera.
     * @return The operation result.
     */
    public static int sendWiFiAccountToCamera(CameraInfo camera, WifiAccountInfo wifiAccount) {
        return CameraWiFiManager.setCameraWiFiAccount(camera, wifiAccount);
    }

    /**
     * Execute a PTZ-Once operation of a camera.
     *
     * @param camera The camera which will execute the PTZ-Once operation.
     * @param ptzCommand The PTZ-Once command.
     * @return The PTZ operation result.
     */
    public static int doPtzOnce(CameraInfo camera, int ptzCommand) {
        return PtzManager.doPtzOnce(camera, ptzCommand);
    }

    /**
     * Start a PTZ-Continuous operation of a camera.
     *
     * A PTZ-Continuos operation will not be stopped until the caller invokes stopPtzContinuos() API.
     *
     * @param camera The camera which will execute the PTZ-Continuous operation.
     * @param ptzCommand The PTZ-Continuous command.
     * @return The PTZ operation result.
     */
    public static int doPtzContinuos(CameraInfo camera, int ptzCommand) {
        return PtzManager.doPtzContinuos(camera, ptzCommand);
    }

    /**
     * Stop the PTZ-Continuous operation of a camera.
     *
     * @param camera The camera which will execute the PTZ-Continuous operation.
     * @return The PTZ operation result.
     * @see #doPtzContinuos(CameraInfo, int)
     */
    public static int stopPtzContinuos(CameraInfo camera) {
        return PtzManager.stopPtzContinuos(camera);
    }

    /**
     * Get the current PTZ position of a camera.
     *
     * @param camera
     *            The camera whose PTZ position will be read.
     * @return The PTZ position result, refer to the "GetPtzPositionResult"
     *         class.
     */
    public static GetPtzPositionResult getPtzPosition(CameraInfo camera) {
        return PtzManager.getCurrentPtzPosition(camera);
    }

    /**
     * Set current position of a camera .
     *
     * @param camera The camera which will execute the PTZ operation.
     * @param ptzPositionInfo The target PTZ position.
     * @return The PTZ operation result.
     */
    public static int setPtzPosition(CameraInfo camera, PtzPositionInfo ptzPositionInfo) {
        return PtzManager.setPtzPosition(camera, ptzPositionInfo);
    }

    /**
     * Reset PTZ position of a camera to original position .
     *
     * @param camera
     *            The camera which will execute the PTZ operation.
     * @return The PTZ operation result.
     */
    public static int resetPtzPosition(CameraInfo camera) {
        return PtzManager.resetPtzPosition(camera);
    }

    /**
     * Register notification service.
     *
     * @param context The application context.
     * @param deviceToken The device token.
     * @return The result of the register notification service operation.
     */
    public static RegisterNotificationServiceResult registerNotificationService(
            Context context, String deviceToken) {
        // Reuses the session's unified ID, password and token, so this must follow a successful
        // login.
        return UPNSManager.getInstance().registerUPNS(
                context,
                CloudManager.getInstance().getUnifiedId(),
                CloudManager.getInstance().getPassword(),
                CloudManager.getInstance().getToken(),
                deviceToken);
    }

    /**
     * Unregister the notification service.
     *
     * After the service is unregistered, user will not receive any notification.
     *
     * @param context The application context.
     * @return The result of the unregister the notification service operation.
     */
    public static RegisterNotificationServiceResult unregisterNotificationService(Context context) {
        return UPNSManager.getInstance().unregisterUPNS(context,
                CloudManager.getInstance().getUnifiedId(),
                CloudManager.getInstance().getPassword(),
                CloudManager.getInstance().getToken());
    }

    /**
     * Get the timeline events.
     *
     * @param camera The camera which will get the timeline events.
     * @param startDate The start date.
     * @param endDate The end date.
     * @param callback The callback receiving the events.
     */
    public static void getTimelineEvents(CameraInfo camera, long startDate, long endDate, GetTimelineEventListTask.GetTimelineEventListCallback callback) {
        // Passes -1 as maxCount.
        getTimelineEvents(camera, startDate, endDate, -1, callback);
    }

    /**
     * Get the timeline events.
     *
     * @param camera The camera which will get the timeline events.
     * @param startDate The start date.
     * @param endDate The end date.
     * @param maxCount The max count of the result.
     * @param callback The callback receiving the events.
     */
    public static void getTimelineEvents(CameraInfo camera, long startDate, long endDate, int maxCount, GetTimelineEventListTask.GetTimelineEventListCallback callback) {
        // Starts an asynchronous task; results arrive through the callback, not a return value.
        new GetTimelineEventListTask(camera, startDate, endDate, maxCount, 2L, callback).execute();
    }

    public static void getTimelineSections(CameraInfo camera, long startDate, long endDate, GetTimelineSectionListTask.GetTimelineSectionListCallback callback) {
        getTimelineSections(camera, startDate, endDate, -1, callback);
    }

    public static void getTimelineSections(CameraInfo camera, long startDate, long endDate, int maxCount, GetTimelineSectionListTask.GetTimelineSectionListCallback callback) {
        new GetTimelineSectionListTask(camera, startDate, endDate, maxCount, 2L, callback).execute();
    }

    /**
     * Make a timeline clip for a camera.
     *
     * @param camera The camera which the clip is made for.
     * @return The result of the make clip operation.
     */
    public static MakeTimelineClipResult makeTimelineClips(CameraInfo camera, String clipName, long start, long duration) {
        MakeTimelineClipTask task = new MakeTimelineClipTask(camera,  clipName, start, start + duration, 2L);
        return task.start();
    }

    /**
     * Remove a timeline clip for a camera.
     *
     * @param videoClip The timeline clip which will be deleted.
     * @return The operation result.
     */
    public static DeleteClipsResult removeTimelineClips(CameraInfo camera, VideoClipInfo videoClip) {
        // Runs on the calling thread and returns the removal result directly, unlike the
        // callback-based timeline calls.
        return new DeleteClipsResult(CoreCloudAPI.getInstance().removeFile(
                videoClip.getFileId(), videoClip.getFileVersion(), camera.getRegion()));
    }

    /**
     * Get saved timeline clip list of a camera.
     *
     * @param camera The camera which will get the timeline clips.
     * @param callback The callback receiving the timeline clips.
     */
    public static void getTimelineClips(CameraInfo camera, GetFavoriteInfoTask.GetSavedTimelineClipsCallback callback) {
        // Uses the product key and the current session token; the fourth argument is null.
        new GetFavoriteInfoTask(getProductKey(), CloudManager.getInstance().getToken(), camera, null, callback).execute();
    }

    /**
     * Delete the timeline sections of a camera in a time range.
     *
     * @param camera The camera whose timeline sections will be deleted.
     * @return The result code.
     */
    public static int deleteTimelineSection(CameraInfo camera, long startDate, long endDate) {
        return CloudManager.getInstance().deleteTimelineSection(camera, startDate, endDate);
    }

    /**
     * Delete all timeline sections of a camera.
     *
     * @param camera The camera whose timeline sections will be deleted.
     * @return The result code.
     */
    public static int deleteAllTimelineSection(CameraInfo camera) {
        // The range runs from time 0 up to the moment of the call, in milliseconds, so every
        // section recorded before the call is covered.
        return CloudManager.getInstance().deleteTimelineSection(camera, 0, System.currentTimeMillis());
    }

    /**
     * Get P2P handle, utility function
     *
     * @return P2P handle
     */
    public static long getP2pHandle() {
        return P2pManager.getInstance().getP2pHandle();
    }

    /**
     * Get P2P full id from src id,
     * @param camera The camera
     * @return full id from src id
     */
    public static String getP2pFullId(CameraInfo camera) {
        return P2pManager.getFullSrcId(camera.getSrcId());
    }

    /**
     * Send message to camera; the message is sent Base64-encoded.
     *
     * @param camera The camera
     * @param msg The message to send to camera
     * @return XMPP send result
     */
    public static int sendMessageToCamera(CameraInfo camera, String msg) {
        // The value starts as the raw text, so the message would still be sent unencoded if UTF-8
        // were ever reported unsupported. msg must not be null, or getBytes throws.
        String value = msg;
        try {
            // NO_WRAP keeps the output on one line; for example "hi" (bytes 0x68 0x69) encodes to
            // "aGk=". Base64 output is plain ASCII, so turning it back into a String with the
            // default charset loses nothing.
            byte[] encode = Base64.encode(msg.getBytes("UTF-8"), Base64.NO_WRAP);
            value = new String(encode);
        } catch (UnsupportedEncodingException e) {
            Log.info("CLOSELI", e, "sendMessageToCamera");
        }
        // The encoded text is the payload of a Request_Customized request.
        return XmppMessageManager.sendXmppMessage(camera.getSrcId(), new XmppSettingsRequest(XmppDef.Request_Customized, -1, value)).getResponse();
    }

    /**
     * Send a music JSON URL and song id to the camera for playing audio in the camera
     *
     * @param camera The camera
     * @param mjsonUrl The JSON file for music play
     * @param songId The ID for the music to play
     * @return XMPP send result
     */
    public static int playAudioInCamera(CameraInfo camera, String mjsonUrl, String songId) {
        // mjsonUrl and songId are sent as given, without the Base64 step used in
        // sendMessageToCamera().
        return XmppMessageManager.sendXmppMessage(camera.getSrcId(), new XmppSettingsRequest(XmppDef.Request_PlayCameraAudio, -1, mjsonUrl, songId))
                .getResponse();
    }

    /**
     * Send magic zoom info to camera
     *
     * @param camera The camera
     * @param magicZoomInfo The magic zoom settings
     * @return XMPP send result
     */
    public static int setMagicZoom(CameraInfo camera, MagicZoomInfo magicZoomInfo) {
        return XmppMessageManager.sendXmppMessage(camera.getSrcId(),
                new XmppSettingsRequest(XmppDef.Request_Set, XmppDef.Subrequest_MagicZoom, magicZoomInfo)).getResponse();
    }

    /**
     * Start the LAN mode.
     *
     * @param context The context.
     * @return Result of the start LAN mode operation.
     * @see StartLanModeResult
     * @see #stopLanMode
     * @see #getInLanCameraList
     * @see #sendWiFiAccountToCamera
     */
    public static StartLanModeResult startLanMode(Context context) {
        return P2pManager.getInstance().startLanMode(context);
    }

    /**
     * Stop the LAN mode.
     *
     * @see #getInLanCameraList
     */
    public static void stopLanMode() {
        P2pManager.getInstance().stopLanMode();
    }

    /**
     * Change the account's password.
     *
     * @param context The application context.
     * @param username The username.
     * @param oldPassword The old password.
     * @param newPassword The new password.
     * @return The result of the change password operation.
     */
    public static ChangePasswordResult changePassword(Context context, String username, String oldPassword, String newPassword) {
        return PurchaseManager.getInstance().changePassword(context, username, oldPassword, newPassword);
    }

    /**
     * reset user's password with account, new password and authorize code.
     * @param account
     * @param password
     * @param authCode
     * @return The result code.
     */
    public static int resetPassword(String account, String password, String authCode){
        return CloudManager.getInstance().resetPassword(account, password, authCode);
    }

    /**
     *  Subscribe to newsletter
     * @param subscription whether to subscription newsletter
     * @return Result of the newsletter's subscription
     */
    public static SubscribeNewsletterResult subscribeNewsletter(boolean subscription){
        return CloudManager.getInstance().subscribeNewsletter(subscription);
    }

    /**
     * Get the camera list that found in local network.
     * @return The camera list that found in local network.
     * @see #startLanMode(Context)
     * @see #stopLanMode()
     */
    public static List<String> getInLanCameraList() {
        return P2pManager.getInstance().getInLanCameraList();
    }

    /**
     * Check the cameras in the list, the cameras with new version will be return to the caller.
     *
     * @param cameras The camera list to check.
     * @return The camera list that has new versions.
     */
    public static List<CameraUpdateInfo> checkCameraUpdate(List<CameraInfo> cameras) {
        return UpdateManager.checkCamerasUpdateInfo(cameras);
    }

    /**
     * Get the information of the SD card and the free space
     *
     * @param camera The camera to get the SD card info.
     * @return The SD card information of the camera.
     */
    public static SdCardInfo getSdCardInfo(Context context, CameraInfo camera) {
        GetSdCardInfoTask task = new GetSdCardInfoTask(context, camera);
        return task.start();
    }

    /**
     * Get the SD card events.
     *
     * @param context The context.
     * @param camera The camera which will get the SD card events.
     * @param startDate The start date.
     * @param endDate The end date.
     * @param limit The the max count of a result.
     * @param callback The callback function.
     */
    public static void getSDCardEvents(Context context, CameraInfo camera, long startDate, long endDate, int limit, GetSDCardEventListTask.GetSDCardEventListCallback callback) {
        new GetSDCardEventListTask(context, camera, startDate, endDate, limit, 2L, callback).execute();
    }

    /**
     * Get the SD card events.
     *
     * @param context The context.
     * @param camera The camera which will get the SD card events.
     * @param startDate The start date.
     * @param endDate The end date.
     * @param callback The callback function.
     */
    public static void getSDCardEvents(Context context, CameraInfo camera, long startDate, long endDate, GetSDCardEventListTask.GetSDCardEventListCallback callback) {
        getSDCardEvents(context, camera, startDate, endDate, -1, callback);
    }

    /**
     * Get the SD card sections.
     *
     * @param context The context.
     * @param camera The camera which will get the SD card sections.
     * @param startDate The start date.
     * @param endDate The end date.
     * @param limit The the max count of a result.
     * @param callback The callback function.
     */
    public static void getSDCardSections(Context context, CameraInfo camera, long startDate, long endDate, int limit, GetSDCardSectionListTask.GetSDCardSectionListCallback callback) {
        new GetSDCardSectionListTask(context, camera, startDate, endDate, limit, 2L, callback).execute();
    }

    /**
     * Get the SD card sections.
     *
     * @param context The context.
     * @param camera The camera which will get the SD card sections.
     * @param startDate The start date.
     * @param endDate The end date.
     * @param callback The callback function.
     */
    public static void getSDCardSections(Context context, CameraInfo camera, long startDate, long endDate, GetSDCardSectionListTask.GetSDCardSectionListCallback callback) {
        getSDCardSections(context, camera, startDate, endDate, -1, callback);
    }

    /**
     * Get user's accesstoken info by mobileNumber.
     *
     * @param mobileNumber The user's mobile number.
     * @param ennableAutoRegister The flag of whether enable auto register.
     * @return Result of the operation.
     */
    public static GetAccessTokenByMobileResult getAccessTokenByMobile(String mobileNumber, boolean ennableAutoRegister){
        return PurchaseManager.getInstance().getAccessTokenByMobile(mobileNumber, ennableAutoRegister);
    }

    /**
     * Register third party user by mobileNumber.
     *
     * @param mobileNumber
     * @return Result of the register operation.
     */
    public static Register3rdAccountByMobileResult register3rdAccountByMobile(String mobileNumber){
        return PurchaseManager.getInstance().register3rdAccountByMobile(mobileNumber);
    }

    /**
     * Share a DID to the specified users.
     * @param deviceId The DID to be shared.
     * @param usernameList The list of the user names to be shared.
     * @param callback Share a camera to other users callback.
     */
    public static void ShareCameraToUsers(String deviceId, String[] usernameList, ShareCameraToUsersTask.IShareCameraToUsersCallback callback){
        new ShareCameraToUsersTask(deviceId, CloudManager.getInstance().getToken(), usernameList, callback).execute();
    }

    /**
     * This api can cancel share to a user through admin's account.
     * @param deviceId The shared DID.
     * @param username The name of the user the camera was shared to.
     */
    public static void cancelShareCameraToUser(String deviceId, String username, ShareCameraCancelShareTask.IShareCameraCancelShareCallback callback){
        // Differs from cancelShareCameraFromUser() only in passing 4 instead of 5 and naming the
        // other account.
        new ShareCameraCancelShareTask(deviceId, CloudManager.getInstance().getToken(), username, 4, callback).execute();
    }

    /**
     *  This api can cancel share to myself through user account
     * @param deviceId The DID to be shared to user.
     * @param owner The name of owner account.
     */
    public static void cancelShareCameraFromUser(String deviceId, String owner, ShareCameraCancelShareTask.IShareCameraCancelShareCallback callback){
        new ShareCameraCancelShareTask(deviceId, CloudManager.getInstance().getToken(), owner, 5, callback).execute();
    }

    /**
     * Get the list of users the camera is shared with.
     * @param deviceId The DID to be query.
     * @param callback The callback receiving the share list.
     */
    public static void ShareCameraGetShareList(String deviceId, ShareCameraGetShareListTask.IShareCameraGetShareListCallback callback){
        new ShareCameraGetShareListTask(deviceId, CloudManager.getInstance().getToken(), callback).execute();
    }

    private void copyMv3PluginFile(Context context, boolean override) {
        // Goes through the replacing copy so that "LibDir" in the ini becomes this install's
        // native library directory.
        copyAssetFileWithReplace(context, "mv3plugin.ini", "MV3Plugin.ini", override);
    }

    private void copyArcPluginFile(Context context, boolean override) {
        copyAssetFileWithReplace(context, "arcplugin.ini", "ArcPlugin.ini", override);
    }

    private void copyCloudConfigFile(Context context, boolean override) {
        // ca.crt is copied for every server type.
        copyAssetFile(context, "ca.crt", "ca.crt", override);

        // Every branch writes to the same cloud.ini, so that file always holds the config of the
        // current server. A server type not listed here gets the cloud_aws.ini contents.
        switch (ServerConfig.getServer()) {
            case USA:
                copyAssetFile(context, "cloud_aws.ini", "cloud.ini", override);
                break;
            case USASTG:
                copyAssetFile(context, "cloud_aws_stg.ini", "cloud.ini", override);
                break;
            case CHN:
                copyAssetFile(context, "cloud_ali.ini", "cloud.ini", override);
                break;
            case CHNSTG:
                copyAssetFile(context, "cloud_ali_stg.ini", "cloud.ini", override);
                break;
            case CMCC:
                copyAssetFile(context, "cloud_cmcc.ini", "cloud.ini", override);
                break;
            case CMCCSTG:
                copyAssetFile(context, "cloud_cmcc_stg.ini", "cloud.ini", override);
                break;
            case IPC:
                copyAssetFile(context, "cloud_ipc.ini", "cloud.ini", override);
                break;
            case IPCSTG:
                copyAssetFile(context, "cloud_ipc_stg.ini", "cloud.ini", override);
                break;
            default:
                //US server for default.
                copyAssetFile(context, "cloud_aws.ini", "cloud.ini", override);
                break;
        }

    }

    /**
     * Copies an asset into the app files directory under a new name, only when override is true or
     * the target is missing. Failures are logged and never thrown, so callers cannot tell whether
     * the file was written.
     */
    private void copyAssetFile(Context context, String assetFileName, String targetFileName, boolean override) {
        InputStream inFile = null;
        FileOutputStream outFile = null;
        try {
            inFile = context.getAssets().open(assetFileName);

            File targetDir = new File(DirectoryUtils.getAppFilesDir());
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            File targetFile = new File(DirectoryUtils.getAppFilesDir(), targetFileName);
            // With override false, an existing file is kept even if the asset has changed.
            if (override || !targetFile.exists()) {
                byte buffer[] = new byte[1024];
                int length = 0;
                outFile = new FileOutputStream(targetFile);
                // read() returns -1 at end of stream, which ends the loop. Each pass writes at
                // most 1024 bytes.
                while ((length = inFile.read(buffer)) > 0) {
                    outFile.write(buffer, 0, length);
                }

                inFile.close();
                outFile.flush();
            }
        } catch (IOException e) {
            Log.info("CLOSELI", e, "Copy asset file failed : " + assetFileName);
        } finally {
            // The output stream is closed here on both the success and the failure path.
            try {
                if (outFile != null) {
                    outFile.close();
                }
            } catch (IOException ex) {
                Log.info("CLOSELI", ex, "close os failed");
            }
        }
    }

    /**
     * Copies an asset text file, replacing the first "LibDir" in each line with the native library directory.
     */
    private void copyAssetFileWithReplace(Context context, String assetFileName, String targetFileName, boolean override) {
        InputStream inFile = null;
        FileOutputStream outFile = null;
        try {
            inFile = context.getAssets().open(assetFileName);
            File targetDir = new File(DirectoryUtils.getAppFilesDir());
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            File targetFile = new File(targetDir, targetFileName);
            if (override || !targetFile.exists()) {
                // Each line is decoded as GB2312, and only the first "LibDir" in it is replaced by
                // the native library directory. For example, "Path=LibDir/x" becomes "Path="
                // followed by that directory and "/x".
                String lib_dir = context.getApplicationInfo().nativeLibraryDir;
                BufferedReader buff = new BufferedReader(new InputStreamReader(inFile, "gb2312"));
                String line = null;
                byte[] buffer = null;

                outFile = new FileOutputStream(targetFile);
                StringBuilder builder = new StringBuilder();
                while ((line = buff.readLine()) != null) {
                    // The builder is cleared for every line, so nothing carries over from the
                    // previous one.
                    builder.delete(0, builder.length());
                    // replaceFirst takes a regular expression; "LibDir" has no special characters,
                    // so it matches literally.
                    builder.append(line.replaceFirst("LibDir", lib_dir));
                    builder.trimToSize();
                    // Every line is written with a CRLF ending, whatever ending the asset used,
                    // and a last line without a newline gains one.
                    builder.append("\r\n");
                    // getBytes() with no argument uses the platform default charset, so the output
                    // is not written back as GB2312.
                    buffer = builder.toString().getBytes();
                    outFile.write(buffer, 0, buffer.length);
                }

                inFile.close();
                outFile.flush();
                outFile.close();
            }
        } catch (IOException e) {
            Log.info("CLOSELI", e, "copyFileFromAssetWithReplace");
        }
    }

    public static boolean formatSDCard(CameraInfo camera) {
        // Returns the result of FormatSDCardTask.formatSDCard() directly.
        return new FormatSDCardTask(camera).formatSDCard();
    }

    private Closeli(Context context, String productKey, String productSecret) {
        // A null context or a null or empty key or secret makes construction throw
        // InvalidParameterException. The assignment in init() then never happens, so isInited()
        // stays false.
        if (context == null || TextUtils.isEmpty(productKey) || TextUtils.isEmpty(productSecret)) {
            throw new InvalidParameterException("Params can not be null or empty.");
        }

        Closeli.productKey = productKey;
        Closeli.productSecret = productSecret;

        // PreferenceUtils.getInstance() is used right below, so this init has to come first.
        PreferenceUtils.init(context);

        String latestVersion = getSdkVersion();
        String savedVersion = PreferenceUtils.getInstance().getString("SDKVersion", null);

        Log.d("CLOSELI", String.format("SDK version=[%s], saved=[%s]", latestVersion, savedVersion));

        // The comparison ignores case. On first run no version is saved and equalsIgnoreCase(null)
        // is false, so the current version gets stored. After that it is rewritten only when
        // getSdkVersion() returns a different string.
        boolean override = !latestVersion.equalsIgnoreCase(savedVersion);
        if (override) {
            PreferenceUtils.getInstance().putString("SDKVersion", latestVersion);
        }

        // Must come before any of the copy helpers, which all resolve their target directory
        // through DirectoryUtils.getAppFilesDir().
        DirectoryUtils.init(context);

        // Runs on the calling thread, so ca.crt and cloud.ini are on disk before CloudManager is
        // initialised below. It reads ServerConfig.getServer(), which init() sets before building
        // this object. It also writes under DirectoryUtils.getAppFilesDir(), so it must stay after
        // DirectoryUtils.init().
        copyCloudConfigFile(context, true);

        // The plugin files are written on a separate thread named InitFilesThread, and the
        // constructor does not wait for it. MV3Plugin.ini and ArcPlugin.ini may therefore still be
        // missing or partly written when init() returns. The anonymous class reads the constructor
        // parameter context, so that parameter must stay unassigned in this method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyMv3PluginFile(context, true);
                copyArcPluginFile(context, true);
            }
        }, "InitFilesThread").start();

        // The managers are set up only after cloud.ini and ca.crt have been copied. P2pManager
        // receives the product key but not the secret.
        CloudManager.getInstance().init(context, productKey, productSecret);
        P2pManager.getInstance().init(context, productKey);
        PurchaseManager.getInstance().init(context);
        UPNSManager.getInstance().init(context, productKey, productSecret);
        UpdateManager.getInstance().init();
    }
}
