/*
 * Loads the account's device list from the LeCam service and turns each device belonging to this
 * product into a CameraInfo. getCameraList raises the curl timeout to 60 for this one slow request
 * and sets it to 30 afterwards. It then drops devices with another product key, as well as those
 * CameraInfo.parse cannot convert. The service's return code comes back together with the
 * converted list.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.esd.DeviceInfo;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Ret_GetDeviceList;

import java.util.ArrayList;
import java.util.List;

class GetCameraListTask {

    private final String account;

    private final String token;

    public GetCameraListTask(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public GetCameraListResult getCameraList() {
        Log.d("GETCAMERALISTTASK",
                String.format("getCameraList start, account=[%s], tokenIsEmpty=[%s]", account,
                        TextUtils.isEmpty(token)));
        LeCam.SetCurlTimeout(60);
        Ret_GetDeviceList ret = LeCam.GetDeviceList(token, "", account, "", new int[] { 38, 2 }, new int[] {});
        // Sets the timeout to 30 regardless of its value before this call.
        LeCam.SetCurlTimeout(30);
        List<CameraInfo> list = new ArrayList<CameraInfo>();
        if (ret.deviceList != null) {
            String productKey = Closeli.getProductKey();
            for (DeviceInfo item : ret.deviceList) {
                // The comparison ignores case, and a device with a null key is skipped and logged.
                if (!productKey.equalsIgnoreCase(item.sProductKey)) {
                    Log.d("GETCAMERALISTTASK",
                            String.format("Product key not matched: %s, %s", productKey, item.sProductKey));
                    continue;
                }
                CameraInfo camera = CameraInfo.parse(item);
                // Devices that parse rejects are dropped without a log entry.
                if (camera != null) {
                    list.add(camera);
                }
            }
        }
        Log.d("GETCAMERALISTTASK", String.format("getCameraList end, ret=[%s], size=[%s]", ret.ret, list.size()));
        return new GetCameraListResult(ret.ret, list);
    }

}
