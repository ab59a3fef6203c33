/*
 * Logs this client in to the P2P service and returns a LoginP2pResult carrying the native result
 * code and, on success, the session token. login() first polls P2pManager's shared status, waiting
 * out a logout, uninit or start that is in progress. It then picks up the current wrapper, checks
 * the credentials and moves the status to LoggingIn while one of the two private login helpers
 * runs. Afterwards it sets the status to LoggedIn on a zero code, or back to Initialized
 * otherwise. The call blocks on sleeps and native calls, so it should not run on a thread that
 * must stay responsive.
 */
package com.arcsoft.closeli.p2p;

import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.p2p.P2PWrapper;

class LoginP2pTask {
    private P2PWrapper wrapper;
    private final String account;
    private final String password;
    private final String token;
    private final String unifiedId;

    public LoginP2pTask(P2PWrapper wrapper, String account, String unifiedId, String password, String token) {
        super();
        this.wrapper = wrapper;
        this.account = account;
        this.password = password;
        this.token = token;
        this.unifiedId = unifiedId;
    }

    public LoginP2pResult login() {
        Log.d("LOGINP2PTASK", "LoginTask start");
        // The result starts at -100, and that code is what the caller gets back whenever a check
        // below stops the login before any native call.
        LoginP2pResult result = new LoginP2pResult(-100, unifiedId);
        if (P2pManager.getInstance().getP2pStatus() == P2pManager.Status_LoggingOut) {
            Log.d("LOGINP2PTASK", "LoginTask waiting for logout");
            // Polls every 100 ms for at most 200 rounds, so this waits about 20 seconds at most.
            // If logout is still running after that, the code goes on anyway and the status check
            // further down rejects the login.
            for (int i = 0; i < 200; ++i) {
                if (P2pManager.getInstance().getP2pStatus() != P2pManager.Status_LoggingOut) {
                    break;
                }
                SystemClock.sleep(100);
            }

            Log.d("LOGINP2PTASK", "LoginTask waiting for logout end");
        }

        if (P2pManager.getInstance().getP2pStatus() == P2pManager.Status_Uninitializing) {
            Log.d("LOGINP2PTASK", "LoginTask waiting for uninit");
            for (int i = 0; i < 200; ++i) {
                if (P2pManager.getInstance().getP2pStatus() != P2pManager.Status_Uninitializing) {
                    break;
                }
                SystemClock.sleep(100);
            }

            // After an uninit, the wrapper handed to the constructor is dropped so that the block
            // below fetches whatever wrapper P2pManager holds now.
            wrapper = null;
            Log.d("LOGINP2PTASK", "LoginTask waiting for uninit end");
        }

        if (wrapper == null) {
            Log.d("LOGINP2PTASK", "LoginTask wrapper == null");
            // The same 20-second bounded wait is used here, so that getP2pWrapper is read only
            // after a start in progress has had time to finish.
            if (P2pManager.getInstance().getP2pStatus() == P2pManager.Status_Initializing) {
                Log.d("LOGINP2PTASK", "LoginTask waiting for StartP2p start");
                for (int i = 0; i < 200; ++i) {
                    if (P2pManager.getInstance().getP2pStatus() != P2pManager.Status_Initializing) {
                        break;
                    }
                    SystemClock.sleep(100);
                }

                Log.d("LOGINP2PTASK", "LoginTask waiting for StartP2p end");
            }

            wrapper = P2pManager.getInstance().getP2pWrapper();
        }

        // The login needs a wrapper, at least one identity (account or unifiedId) and at least one
        // secret (password or token). Only a masked marker for the password is logged.
        if (wrapper == null || (TextUtils.isEmpty(account) && TextUtils.isEmpty(unifiedId))
                || (TextUtils.isEmpty(password) && TextUtils.isEmpty(token))) {
            Log.w("LOGINP2PTASK", String.format("LoginTask invalid args: %s, %s, %s", wrapper, unifiedId,
                    TextUtils.isEmpty(password) ? "" : "***"));
        } else {
            if (P2pManager.getInstance().getP2pStatus() != P2pManager.Status_Initialized) {
                Log.w("LOGINP2PTASK",
                        "LoginTask invalid p2p status:" + P2pManager.getInstance().getP2pStatus());
                // When another login already holds the LoggingIn status, this result is flagged to
                // be ignored rather than reported as a failure of that login.
                if (P2pManager.getInstance().getP2pStatus() == P2pManager.Status_LoggingIn) {
                    result.setIgnoreResult(true);
                }
            } else {
                String selfId = P2pManager.getInstance().getSelfResouceId();
                if (TextUtils.isEmpty(selfId)) {
                    Log.w("LOGINP2PTASK", "LoginTask invalid selfAppId:" + selfId);
                } else {
                    // LoggingIn is published before the native call, so a concurrent login() sees
                    // it at the check above and backs off.
                    P2pManager.getInstance().setP2pStatus(P2pManager.Status_LoggingIn);
                    SystemClock.sleep(500);
                    int res;
                    // A non-empty token takes precedence. The password path is used only when the
                    // token is empty, and in that case the validation above guarantees the
                    // password is non-empty.
                    if (!TextUtils.isEmpty(token)) {
                        res = loginWithToken(selfId);
                        result.setCode(res);
                        if (res == 0) {
                            result.setToken(wrapper.GetToken());
                        }
                    } else {
                        res = loginWithAccount(selfId);
                        result.setCode(res);
                        if (res == 0) {
                            result.setToken(wrapper.GetToken());
                        }
                    }

                    // Any non-zero code returns the status to Initialized, so a later login() can
                    // pass the Initialized check again.
                    if (result.getCode() != 0) {
                        P2pManager.getInstance().setP2pStatus(P2pManager.Status_Initialized);
                    } else {
                        P2pManager.getInstance().setP2pStatus(P2pManager.Status_LoggedIn);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Calls AccessToken with mode 2, the unified id, the token and selfId. An exception is logged
     * and swallowed, so the method then returns -20 instead of a native code.
     */
    private int loginWithToken(String self) {
        Log.d("LOGINP2PTASK", "login via token start");
        int result = -20;
        try {
            Log.d("LOGINP2PTASK", String.format("access token start: isTokenEmpty=[%s], self=[%s], unified=[%s]",
                    TextUtils.isEmpty(token), self, this.unifiedId));
            result = wrapper.AccessToken(2, this.unifiedId, token, self);
            Log.d("LOGINP2PTASK", "access token end");
        } catch (Exception e) {
            Log.info("LOGINP2PTASK", e, "login via token occur unexpected error");
        } finally {
            Log.d("LOGINP2PTASK", "login via token end, result: " + result);
        }

        return result;
    }

    /**
     * Chooses the Login mode from the identity. A non-empty unifiedId uses mode 2. Otherwise an
     * account containing "@" uses mode 1, and any other account uses mode 0. For example, an empty
     * unifiedId with account "a@b" goes through mode 1. selfId is passed for the last three
     * arguments. An exception leaves the result at -20.
     */
    private int loginWithAccount(String self) {
        Log.d("LOGINP2PTASK", "login via account start");
        int result = -20;
        try {
            Log.d("LOGINP2PTASK", String.format("login start: self=[%s], account=[%s], unified=[%s]", self, account, this.unifiedId));
            if (!TextUtils.isEmpty(this.unifiedId)) {
                result = wrapper.Login(2, this.unifiedId, password, self, self, self);
            } else if (account.contains("@")) {
                result = wrapper.Login(1, account, password, self, self, self);
            } else {
                result = wrapper.Login(0, account, password, self, self, self);
            }
            Log.d("LOGINP2PTASK", "login end");
        } catch (Exception e) {
            Log.info("LOGINP2PTASK", e, "login via accout occur unexpected error");
        } finally {
            Log.d("LOGINP2PTASK", "login via account end, result: " + result);
        }

        return result;
    }
}
