/*
 * Manages the P2P layer as a process-wide instance: it loads the native libraries, starts the
 * native wrapper on a worker thread and tracks progress through the Status_ constants. Camera
 * online state is kept in two concurrent maps, one for the user's own cameras and one for friends'
 * cameras, each keyed by short id with the full id as value, plus a list of LAN camera ids.
 * Session creation and id resolution look up these collections. Login, logout and LAN mode hand
 * the current wrapper to task objects. init must finish before the wrapper exists. uninit releases
 * everything and drops the instance, so the next getInstance call builds a fresh one with empty
 * listeners and maps.
 */
package com.arcsoft.closeli.p2p;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.utils.CloseliUtils;
import com.arcsoft.closeli.utils.DirectoryUtils;
import com.arcsoft.p2p.P2PWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class P2pManager {
    public static final int Status_Uninitialized = 0;
    public static final int Status_Initializing = 1;
    public static final int Status_Initialized = 2;
    public static final int Status_LoggingIn = 3;
    public static final int Status_LoggedIn = 4;
    public static final int Status_LoggingOut = 5;
    public static final int Status_Uninitializing = 6;

    public static final String PrefixP2PAndroid = "ANDRC_";
    public static final String PrefixP2PCamera = "xxxxS_";
    public static final String PrefixLANAndroid = "ANDLC_";
    public static final String PrefixLANCamera = "CAMLS_";
    private static P2pManager instance;
    /**
     * This field is volatile because the caller's thread, the init worker thread and releaseP2p
     * all read and write it.
     */
    private volatile int p2pStatus = Status_Uninitialized;
    private String selfResourceId;
    private P2PWrapper p2pWrapper;
    private InitP2pTask initTask;
    private BackgroundLoginTask backgroundLoginTask;
    private List<OnCameraMessageListener> messageListeners;
    private List<OnCameraMessageListener> friendMessageListeners;
    /**
     * The key is the short camera id and the value is the full id passed to the native layer.
     */
    private ConcurrentMap<String, String> onlineCameraMap;
    private ConcurrentMap<String, String> friendOnlineCameraMap;
    /**
     * LAN ids are used directly as full ids, without any mapping.
     */
    private List<String> inLanCameraList;

    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("crypto.so");
        System.loadLibrary("ssl.so");
        System.loadLibrary("expat");
        System.loadLibrary("p2p");
        System.loadLibrary("P2PWrapper");
    }

    public P2pManager() {
        messageListeners = new ArrayList<OnCameraMessageListener>();
        friendMessageListeners = new ArrayList<OnCameraMessageListener>();
        onlineCameraMap = new ConcurrentHashMap<String, String>();
        friendOnlineCameraMap = new ConcurrentHashMap<String, String>();
        inLanCameraList = new ArrayList<String>();
    }

    /**
     * The instance is created on the first call, and again after uninit has set it to null.
     */
    public static P2pManager getInstance() {
        if (null == instance) {
            instance = new P2pManager();
        }

        return instance;
    }

    /**
     * A release already in progress is left alone. After a release, the instance is set to null,
     * so anything cached from the old instance is gone.
     */
    public static void uninit() {
        if (null != instance) {
            if (instance.getP2pStatus() == Status_Uninitialized) {
                Log.d("P2PMANAGER", "P2P have not been initialized");
            } else if (instance.getP2pStatus() == Status_Uninitializing) {
                Log.d("P2PMANAGER", "Still in process of uninitializing");
            } else {
                instance.releaseP2p();
                instance = null;
            }
        }
    }

    public int getP2pStatus() {
        return p2pStatus;
    }

    public void setP2pStatus(int status) {
        p2pStatus = status;
    }

    /**
     * The status check only logs a message. The field is still returned and may be null.
     */
    public P2PWrapper getP2pWrapper() {
        if (getP2pStatus() == Status_Uninitialized || getP2pStatus() == Status_Initializing
                || getP2pStatus() == Status_Uninitializing) {
            Log.d("P2PMANAGER", "P2P not initialized yet!!!");
        }

        return p2pWrapper;
    }

    public String getSelfResouceId() {
        if (getP2pStatus() == Status_Uninitialized || getP2pStatus() == Status_Initializing
                || getP2pStatus() == Status_Uninitializing) {
            Log.d("P2PMANAGER", "P2P not initialized yet!!!");
        }

        return selfResourceId;
    }

    private String querySoftwareId() {
        String softwareID = null;

        if (null != p2pWrapper) {
            softwareID = p2pWrapper.GetSoftwareId();
        }

        return softwareID;
    }

    public String getP2pId() {
        String p2pId = null;

        if (null != p2pWrapper) {
            p2pId = p2pWrapper.Getp2pId();
        }

        return p2pId;
    }

    /**
     * The search order is LAN list, then own cameras, then friends' cameras. The map searches
     * compare keys ignoring case. The method returns 0 when there is no wrapper, when srcId is
     * empty or when no entry matches, and destroyAppObject ignores 0.
     */
    private long createAppObject(String srcId) {
        long session = 0;
        if (null != p2pWrapper && !TextUtils.isEmpty(srcId)) {
            // 局域网模式
            if (inLanCameraList.contains(srcId)) {
                session = p2pWrapper.CreateAppObjByFullId(srcId);

                return session;
            }

            // 优先从属于本人的摄像头列表中查找
            Iterator<String> iter = onlineCameraMap.keySet().iterator();

            while (iter.hasNext()) {
                String matchingId = iter.next();
                if (matchingId.equalsIgnoreCase(srcId)) {
                    String fullId = onlineCameraMap.get(matchingId);
                    session = p2pWrapper.CreateAppObjByFullId(fullId);

                    return session;
                }
            }

            // 在朋友的摄像头列表中查找
            iter = friendOnlineCameraMap.keySet().iterator();
            while (iter.hasNext()) {
                String matchingId = iter.next();
                if (matchingId.equalsIgnoreCase(srcId)) {
                    String fullId = friendOnlineCameraMap.get(matchingId);
                    session = p2pWrapper.CreateAppObjByFullId(fullId);

                    return session;
                }
            }
        }

        return session;
    }

    private void destroyAppObject(long session) {
        if (null != p2pWrapper && session > 0) {
            p2pWrapper.DestroyAppObj(session);
        }
    }

    /**
     * Unlike createAppObject, this checks own cameras before the LAN list and matches keys
     * exactly. So an id whose case differs from its key can get a session but resolves to null
     * here.
     */
    private String resolveFullSrcId(String srcId) {
        String fullId = null;
        if (!TextUtils.isEmpty(srcId)) {
            if (onlineCameraMap.containsKey(srcId)) {
                return onlineCameraMap.get(srcId);
            }

            if (inLanCameraList.contains(srcId)) {
                return srcId;
            }

            // 在朋友的摄像头列表中查找
            if (friendOnlineCameraMap.containsKey(srcId)) {
                return friendOnlineCameraMap.get(srcId);
            }
        }

        return fullId;
    }

    public long getP2pHandle() {
        long handle = 0;

        if (null != p2pWrapper) {
            handle = p2pWrapper.GetNativeP2PHandle();
        }

        return handle;
    }

    private String getSdkVersion() {
        String version = "";

        if (null != p2pWrapper) {
            version = p2pWrapper.GetSdkVersion();
        }

        return version;
    }

    /**
     * Duplicates are refused through equals. The list is a plain ArrayList and is returned
     * directly by getMessageListener.
     */
    public void addMessageListener(OnCameraMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(OnCameraMessageListener listener) {
        messageListeners.remove(listener);
    }

    public List<OnCameraMessageListener> getMessageListener() {
        return messageListeners;
    }

    public void addFriendMessageListener(OnCameraMessageListener listener) {
        if (!friendMessageListeners.contains(listener)) {
            friendMessageListeners.add(listener);
        }
    }

    public void removeFriendMessageListener(OnCameraMessageListener listener) {
        friendMessageListeners.remove(listener);
    }

    public List<OnCameraMessageListener> getFriendMessageListeners() {
        return friendMessageListeners;
    }

    public ConcurrentMap<String, String> getOnlineCameraMap() {
        return onlineCameraMap;
    }

    public ConcurrentMap<String, String> getFriendOnlineCameraMap() {
        return friendOnlineCameraMap;
    }

    public List<String> getInLanCameraList() {
        return inLanCameraList;
    }

    /**
     * Only the Initializing and Initialized statuses refuse a call. Any other status starts a new
     * InitP2pTask.
     */
    public void init(Context context, String p2pConfig) {
        if (p2pStatus == Status_Initializing) {
            Log.d("P2PMANAGER", "Already in process of initializing P2P");
            return;
        } else if (p2pStatus == Status_Initialized) {
            Log.d("P2PMANAGER", "P2P is already inited");
            return;
        }

        // Set here as well, so a second call before the worker thread runs is refused too.
        p2pStatus = Status_Initializing;
        initTask = new InitP2pTask();
        initTask.start(context, p2pConfig);
    }

    /**
     * The login uses whatever wrapper is current, which is null until initialization has
     * succeeded.
     */
    public LoginP2pResult loginP2p(String srcId, String password, String appType, String p2p_server_domain) {
        return new LoginP2pTask(p2pWrapper, srcId, password, appType, p2p_server_domain).login();
    }

    /**
     * One task object is reused. Its start is ignored while a previous retry loop is still
     * running.
     */
    public void loginP2pBackground(String password, String appType, String p2pDomain) {
        if (backgroundLoginTask == null) {
            backgroundLoginTask = new BackgroundLoginTask();
        }
        backgroundLoginTask.start(password, appType, p2pDomain);
    }

    /**
     * The background loop is cancelled first so it cannot log in again after the logout. The LAN
     * list is kept, and only stopLanMode clears it.
     */
    public void logoutP2p() {
        if (null != backgroundLoginTask) {
            backgroundLoginTask.cancel();
            backgroundLoginTask = null;
        }

        new LogoutP2pTask(p2pWrapper).logout();

        messageListeners.clear();
        friendMessageListeners.clear();
        onlineCameraMap.clear();
        friendOnlineCameraMap.clear();
    }

    public StartLanModeResult startLanMode(Context context) {
        return new StartLanModeTask(context, p2pWrapper).start();
    }

    public void stopLanMode() {
        Log.d("P2PMANAGER", "Stop LAN mode start");
        if (null != p2pWrapper) {
            p2pWrapper.StopLANPattern();
        }
        inLanCameraList.clear();
        Log.d("P2PMANAGER", "Stop LAN mode end");
    }

    /**
     * This method is synchronized on the manager, as is the block in InitP2pTask that publishes
     * the wrapper. The status is set to Uninitializing first, so uninit refuses a second release
     * while this one runs. The collections are set to null afterward, so this instance must not be
     * used again.
     */
    private synchronized void releaseP2p() {
        p2pStatus = Status_Uninitializing;
        if (null != initTask) {
            initTask.cancel();
            initTask = null;
        }
        if (null != backgroundLoginTask) {
            backgroundLoginTask.cancel();
            backgroundLoginTask = null;
        }

        if (null != p2pWrapper) {
            p2pWrapper.StopP2P();
            p2pWrapper = null;
        }

        messageListeners.clear();
        messageListeners = null;

        friendMessageListeners.clear();
        friendMessageListeners = null;

        onlineCameraMap.clear();
        onlineCameraMap = null;

        friendOnlineCameraMap.clear();
        friendOnlineCameraMap = null;

        inLanCameraList.clear();
        inLanCameraList = null;

        p2pStatus = Status_Uninitialized;
    }

    public static String getSelfSrcId(Context context) {
        String srcId = null;

        String localMac = CloseliUtils.getMacAddress(context);

        if (!TextUtils.isEmpty(localMac)) {
            srcId = PrefixP2PAndroid + localMac;
        }

        return srcId;
    }

    public static String getLanNodeId(Context context) {
        String localNodeId = null;

        String localMac = CloseliUtils.getMacAddress(context);

        if (!TextUtils.isEmpty(localMac)) {
            localNodeId = PrefixLANAndroid + localMac;
        }

        return localNodeId;
    }

    /**
     * The last 18 characters must be four word characters followed by "S_", or must equal this
     * device's own resource id ignoring case. Any id shorter than 18 characters fails, for example
     * one of 17 characters.
     */
    public static boolean isValidFullResourceId(String fullId) {
        if (TextUtils.isEmpty(fullId) || fullId.length() < 18) {
            return false;
        } else {
            String substr = fullId.substring(fullId.length() - 18);
            if (substr.matches("\\w{4}+S_.*")
                    || (null != instance && substr.equalsIgnoreCase(instance.getSelfResouceId()))) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isFriendFullResouceId(String fullId) {
        if (P2pManager.isValidFullResourceId(fullId)) {
            String myAccount = CloudManager.getInstance().getAccount();
            if (!TextUtils.isEmpty(myAccount)) {
                // The replacement string turns each "@" into a backslash followed by 40. This lets
                // the account be compared with the start of the full id. When the account is
                // empty, the method returns false.
                myAccount = myAccount.replaceAll("@", "\\\\40");
                if (!fullId.toLowerCase().startsWith(myAccount.toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * For an id of 30 characters, only its last 18 are kept.
     */
    public static String parseResourceId(String fullId) {
        if (P2pManager.isValidFullResourceId(fullId)) {
            return fullId.substring(fullId.length() - 18);
        } else {
            return null;
        }
    }

    /**
     * Both maps are matched by exact key, own cameras first. The result is false when no instance
     * exists.
     */
    public static boolean isCameraOnline(String cameraId) {
        boolean online = false;

        if (null != instance && !TextUtils.isEmpty(cameraId)) {
            online = instance.getOnlineCameraMap().containsKey(cameraId);

            if (!online) {
                online = instance.getFriendOnlineCameraMap().containsKey(cameraId);
            }
        }

        return online;
    }

    public static String getSoftwareId() {
        String softwareId = null;

        if (null != instance) {
            softwareId = instance.querySoftwareId();
        }

        return softwareId;
    }

    public static long createSession(String srcId) {
        long session = 0;

        if (null != instance) {
            session = instance.createAppObject(srcId);
        }

        return session;
    }

    public static void destroySession(long session) {
        if (null != instance) {
            instance.destroyAppObject(session);
        }
    }

    public static String getFullSrcId(String srcId) {
        String fullId = null;

        if (null != instance) {
            fullId = instance.resolveFullSrcId(srcId);
        }

        return fullId;
    }

    /**
     * Unlike isValidFullResourceId, there is no length check, so any string that starts with four
     * word characters and "S_" matches.
     */
    public static boolean isCameraSrcId(String srcId) {
        boolean matched = false;

        if (!TextUtils.isEmpty(srcId)) {
            matched = srcId.matches("\\w{4}+S_.*");
        }

        return matched;
    }

    private class InitP2pTask {
        private Thread thread;

        private boolean cancelled = false;

        public void start(final Context context, final String p2pConfig) {
            cancelled = false;

            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    initialize(context, p2pConfig);
                }
            }, "InitP2pThread");

            thread.start();
        }

        private void initialize(Context context, String p2pConfig) {
            Log.d("P2PMANAGER", "Start to initialize P2P");

            // The status is set here as well as in init, so it reads Initializing while StartP2P
            // blocks this thread.
            p2pStatus = Status_Initializing;

            selfResourceId = P2pManager.getSelfSrcId(context);

            P2PWrapper p2pWrapper = P2PWrapper.getInstance(new P2pCallback());
            // Native logging is switched on only when the app's log level is 3 or higher.
            if (Log.getLogLevel() >= 3) {
                p2pWrapper.SetLogMode(true, false);
            }
            final int P2P_USE_UDP_NUM = 1;
            // StartP2P blocks until it finishes. Only a return value of 0 counts as success in the
            // check below.
            final int ret = p2pWrapper.StartP2P(DirectoryUtils.getAppFilesDir() + "cloud.ini", ServerConfig.getCertFilePath(),
                    p2pConfig, context, P2P_USE_UDP_NUM, false);

            // Cancellation is only seen after StartP2P returns. A started wrapper that was
            // cancelled meanwhile is stopped instead of published. The check and the publishing
            // hold the manager's lock, as releaseP2p does, so a release runs wholly before or after.
            synchronized (P2pManager.this) {
                if (ret == 0 && !cancelled) {
                    P2pManager.this.p2pWrapper = p2pWrapper;
                    P2pManager.this.p2pWrapper.HideOtherProductNode(true);
                    p2pStatus = Status_Initialized;
                    Log.d("P2PMANAGER", "LogOn version: " + P2pManager.this.getSdkVersion());
                    Log.d("P2PMANAGER", "Init P2P successfully");
                } else {
                    // The local wrapper is stopped even on a non-zero return, so a partly started
                    // native layer is shut down.
                    p2pWrapper.StopP2P();
                    p2pWrapper = null;
                    p2pStatus = Status_Uninitialized;
                    Log.d("P2PMANAGER", String.format("Start p2p failed, ret=[%s], cancel=[%s]", ret, cancelled));
                }
            }
        }

        /**
         * Interrupting the thread does not end StartP2P early. The flag is what stops a late start
         * from being published.
         */
        public void cancel() {
            cancelled = true;

            if (null != thread) {
                try {
                    thread.interrupt();
                } catch (Exception e) {
                    Log.info("P2PMANAGER", e, "InitP2pTask cancel()1");
                } finally {
                    thread = null;
                }
            }
        }
    }

    /**
     * finished starts as true, so isRunning is false until start has launched a loop.
     */
    private class BackgroundLoginTask {
        private boolean finished = true;
        private Thread thread;

        public void start(final String password, final String appType, final String p2pDomain) {
            if (!isRunning()) { // 在登录的情况下不启动
                finished = false;
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Retry every 10 seconds until logged in or already logged on
                        while (!finished) {
                            // srcId is passed as null, and only the password, app type and domain
                            // from start are used.
                            LoginP2pResult result = P2pManager.getInstance().loginP2p(null, password, appType, p2pDomain);
                            // Codes 0 and -2 end the loop. Any other code waits 10000 ms, which is
                            // 10 seconds, and then tries again.
                            if (result.getCode() == 0 || result.getCode() == -2) {
                                finished = true;
                            } else {
                                // SystemClock.sleep does not throw InterruptedException and defers
                                // the interrupt. So a cancel during the wait only takes effect
                                // when the loop next checks finished, after the full 10 seconds.
                                SystemClock.sleep(10000);
                            }
                        }
                    }
                });

                thread.start();
            } else {
                Log.d("P2PMANAGER", "already start thread login p2p on background.");
            }
        }

        /**
         * Setting finished stops the loop at its next check. The thread reference is dropped
         * whether or not the thread has ended.
         */
        public void cancel() {
            finished = true;
            if (null != thread) {
                try {
                    thread.interrupt();
                } catch (Exception e) {
                    Log.info("P2PMANAGER", e, "InitP2pTask cancel()2");
                } finally {
                    thread = null;
                }
            }
        }

        public boolean isRunning() {
            return !finished;
        }
    }
}
