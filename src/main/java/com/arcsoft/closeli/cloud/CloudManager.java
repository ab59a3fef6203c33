/*
 * Process-wide entry point to the cloud account. It loads the native libraries, configures
 * CoreCloudAPI and keeps the current AccountInfo. Login, registration, newsletter, timeline
 * deletion, captcha and password reset are each handed to a new one-shot task object, and that
 * task's result is returned. init needs a Context and app credentials: it fills a CoreCloudParam
 * from ServerConfig and this device's P2P source id, then sets the OAuth server, timeout and debug
 * mode on the same CoreCloudAPI singleton. All account getters read one AccountInfo, which
 * logoutCloud replaces with an empty one.
 */
package com.arcsoft.closeli.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.model.AccountInfo;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.arcsoft.coreapi.sdk.CoreCloudDef;

public final class CloudManager {

	/**
	 * Created lazily by getInstance; uninit drops it, so the next getInstance builds a new manager
	 * with an empty AccountInfo.
	 */
	private static CloudManager instance = null;
	private AccountInfo accountInfo = new AccountInfo();
    
	static {
		// Runs once, when the class is first initialized, so the libraries are loaded before any
		// method here calls CoreCloudAPI; crypto and ssl are loaded ahead of the two SDK
		// libraries.
		System.loadLibrary("crypto.so");
	    System.loadLibrary("ssl.so");
	    System.loadLibrary("corecloudsdk");
	    System.loadLibrary("corecloudsdkwrapper");
    }
    
    public static CloudManager getInstance() {
    	if (instance == null)
    		instance = new CloudManager();
    	return instance;
    }

    public void init(Context context, String appKey, String appSecret) {
    	CoreCloudDef.CoreCloudParam param = new CoreCloudDef.CoreCloudParam();
    	param.szAppKey = appKey;
    	param.szAppSecret = appSecret;
		param.szAuthServer = ServerConfig.getCloudServer();
        param.eChannelId = ServerConfig.getCloudChannel();
	    param.szDeviceID = P2pManager.getSelfSrcId(context);
		param.szDeviceName = Build.MODEL;
		
		//Set Coresdk Params
		CoreCloudAPI.getInstance().init(param, false);
		// These settings are applied after init(param) has run on the singleton.
		CoreCloudAPI.getInstance().setOauthServer(ServerConfig.getOauthServer(), false);
		
		CoreCloudAPI.getInstance().setTimeout(ServerConfig.getCloudTimeout());
		
		if (Log.isSDKLogEnabled()) {
			CoreCloudAPI.getInstance().setDebugMode(1);
		}
		
		Log.d("CLOUDMANAGER", "Cloud version: " + CoreCloudAPI.getInstance().getVersion());
    }
    
    /**
     * Only clears the static reference held here; nothing is called on CoreCloudAPI.
     */
    public static void uninit() {
        instance = null;
    }
    
    /**
     * For example, an account with only a token counts as logged in, while an account with neither
     * a password nor a token does not.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(accountInfo.getAccount())
                && (!TextUtils.isEmpty(accountInfo.getPassword()) || !TextUtils.isEmpty(accountInfo.getToken()));
    }
    
    public String getAccount() {
    	return accountInfo.getAccount();
    }
    
    public String getEmail() {
    	return accountInfo.getEmail();
    }
    
    public String getPhoneNumber() {
        return accountInfo.getPhoneNumber();
    }
    
    public String getUnifiedId() {
    	return accountInfo.getUnifiedId();
    }
    
    public String getPassword() {
    	return accountInfo.getPassword();
    }
    
    public String getToken() {
    	return accountInfo.getToken();
    }
    
    public String getShortToken() {
    	return accountInfo.getShortToken();
    }
    
    /**
     * Returns the live object, so changes made through it show up in every getter above until
     * logoutCloud swaps it out.
     */
    public AccountInfo getAccountInfo() {
    	return accountInfo;
    }
    
    public static String getCloudServer() {
    	return ServerConfig.getCloudServer();
    }
    
    /**
     * A new object is assigned rather than the old one being cleared, so any AccountInfo obtained
     * earlier from getAccountInfo keeps its values.
     */
    public void logoutCloud() {
    	accountInfo = new AccountInfo();
    }
    
    public LoginCloudResult loginCloud(String userName, String password, String token) {
    	// Passes -1 as forceToV3 when the caller gives none.
    	return loginCloud(userName, password, token, -1);
    }

    public LoginCloudResult loginCloud(String userName, String password, String token, int forceToV3) {
        // A new task is built for every call, and its login() result is returned unchanged.
        LoginCloudTask task = new LoginCloudTask(userName, password, token, forceToV3);
        return task.login();
    }
    
    public RegisterResult registerAccount(String account, String pwd, String captcha) {
        RegisterAccountTask task = new RegisterAccountTask(account, pwd, captcha);
        return task.register();
    }
    
    public SubscribeNewsletterResult subscribeNewsletter(boolean subscribed) {
    	SubscribeNewsletterTask task = new SubscribeNewsletterTask(subscribed);
    	return task.subscribe();
    }
    
    public int deleteTimelineSection(CameraInfo info, long startTime, long endTime) {
    	DeleteTimelineSectionTask task = new DeleteTimelineSectionTask(info, startTime, endTime);
    	return task.deleteSection();
    }

    public int getCaptcha(String phoneNumber, int captchaType) {
        GetCaptchaTask task = new GetCaptchaTask(phoneNumber, captchaType);
        return task.getCaptcha();
    }
    
    public int resetPassword(String phoneNumber, String pwd, String captcha) {
        ResetPasswordTask task = new ResetPasswordTask(phoneNumber, pwd, captcha);
        return task.resetPassword();
    }
}
