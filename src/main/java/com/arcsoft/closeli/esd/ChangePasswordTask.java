/*
 * Asks the LeCam service to change an account's password and wraps the returned code in a
 * ChangePasswordResult. The constructor only stores its inputs, and all work happens in one
 * blocking call to changePassword. Besides the stored fields, the request pulls the session token
 * from CloudManager and this device's source id from P2pManager.
 */
package com.arcsoft.closeli.esd;

import android.content.Context;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.esd.LeCam;

class ChangePasswordTask {

    private final Context context;

    private final String account;

    private final String newPassword;

    private final String oldPassword;

    /**
     * Callers pass the new password before the old one, while UpdatePassword takes the old
     * password first.
     */
    public ChangePasswordTask(Context context, String account, String newPassword, String oldPassword) {
        this.context = context;
        this.account = account;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
    }

    public ChangePasswordResult changePassword() {
        // Only the account is logged and neither password is.
        Log.d("CHANGEPASSWORDTASK", String.format("Change password start, account=[%s]", account));
        ChangePasswordResult result = new ChangePasswordResult(LeCam.UpdatePassword(
                CloudManager.getInstance().getToken(), account, oldPassword, newPassword,
                P2pManager.getSelfSrcId(context)));
        Log.d("CHANGEPASSWORDTASK", String.format("Change password end, result=[%s]", result.getCode()));
        return result;

    }

}
