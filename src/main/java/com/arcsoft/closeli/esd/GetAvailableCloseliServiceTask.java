/*
 * Fetches the purchasable cloud services for one device and keeps only those that belong to this
 * product and have a non-negative status. The constructor stores its inputs, and
 * getAvailableServices makes one blocking call. It then filters the entries and returns the
 * service's return code together with the filtered list. A readable summary of the kept entries is
 * built only when SDK logging is on.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Ret_GetServicePurList;
import com.arcsoft.esd.ServicePurInfo;

import java.util.ArrayList;
import java.util.List;

class GetAvailableCloseliServiceTask {

    private final String account;

    private final String deviceId;

    private final String token;

    public GetAvailableCloseliServiceTask(String account, String deviceId, String token) {
        this.token = token;
        this.deviceId = deviceId;
        this.account = account;
    }

    public GetAvailableCloseliServiceResult getAvailableServices() {
        // The token and account fields appear only in this log line, because the request below
        // reads both from CloudManager.
        Log.d("GETAVAILABLECLOSELISERVICETASK", String.format(
                "getAvailableServiceList start, account=[%s], did=[%s], tokenIsEmpty=[%s]", account, deviceId,
                TextUtils.isEmpty(token)));
        // Filled only with matching entries, so it stays empty when the service sends no list or
        // nothing matches.
        List<ServicePurInfo> services = new ArrayList<ServicePurInfo>();
        Ret_GetServicePurList result = LeCam.GetServicePurchaseList(CloudManager.getInstance().getToken(), deviceId,
                CloudManager.getInstance().getAccount());
        StringBuilder sb = new StringBuilder();
        if (result.servicePurList != null) {
            for (ServicePurInfo item : result.servicePurList) {
                // The key comparison ignores case and treats a null item key as no match. For
                // example, with product key "ABC", an item with key "abc" and status 0 is kept,
                // while one with status -1 is dropped.
                if (Closeli.getProductKey().equalsIgnoreCase(item.sProductKey) && item.iStatus >= 0) {
                    // Skips building the summary string when its text would never be logged.
                    if (Log.isSDKLogEnabled()) {
                        sb.append("[");
                        sb.append(String.format("ID=[%s], ", item.iServiceID));
                        sb.append(String.format("Name=[%s], ", item.sServiceName));
                        sb.append(String.format("Days=[%s], ", item.iDVRDays));
                        sb.append(String.format("Status=[%s], ", item.iStatus));
                        sb.append(String.format("ProductID=[%s], ", item.sProductId));
                        sb.append(String.format("RenewProductID=[%s], ", item.renewProductId));
                        sb.append(String.format("Price=[%s], ", item.dPrice));
                        sb.append(String.format("OrgPrice=[%s]", item.dOriginalPrice));
                        sb.append("]");
                    }
                    services.add(item);
                }
            }
        }
        Log.d("GETAVAILABLECLOSELISERVICETASK", String.format("getAvailableServiceList end, ret=[%s], list=[%s]",
                result.ret, sb.toString()));
        // result.ret is passed through unchanged, even when the list came back null.
        return new GetAvailableCloseliServiceResult(result.ret, services);
    }

}
