/*
 * Asks the LeCam service to start password recovery for one account and wraps the returned code in
 * a ForgetPasswordResult. The request also sends the current locale and the product key, so the
 * service can localize the reply and tie it to this product.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.utils.LocaleUtils;
import com.arcsoft.esd.LeCam;

class ForgetPasswordTask {

    private final String account;

    public ForgetPasswordTask(String account) {
        this.account = account;
    }

    public ForgetPasswordResult forgetPassword() {
        Log.d("FORGETPASSWORDTASK", String.format("Forget password start, account=[%s]", account));
        ForgetPasswordResult result = new ForgetPasswordResult(LeCam.ForgetPassword(account, LocaleUtils.getLocale(),
                Closeli.getProductKey()));
        Log.d("FORGETPASSWORDTASK", String.format("Forget password end, result=[%s]", result.getCode()));
        return result;
    }

}
