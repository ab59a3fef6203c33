/*
 * Fetches the service plans behind one camera's service id and wraps them in a
 * GetCloseliServiceDetailsResult. Success or failure is decided only by whether the service
 * returns an array: an array gives code 0 with its entries copied into a list, and null gives code
 * -1 with a null list.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.ServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class GetCloseliServiceDetailsTask {

    private final CameraInfo camera;

    private final String token;

    public GetCloseliServiceDetailsTask(CameraInfo camera, String token) {
        this.camera = camera;
        this.token = token;
    }

    public GetCloseliServiceDetailsResult getServiceDetails() {
        Log.d("GETCLOSELISERVICEDETAILSTASK", String.format(
                "getServiceDetailsList start, service=[%s], tokenIsEmpty=[%s]", camera.getServiceId(),
                TextUtils.isEmpty(token)));
        List<ServiceInfo> list = new ArrayList<ServiceInfo>();
        // The camera must be non-null, because its service id was already read for the log above.
        ServiceInfo[] services = LeCam.GetServiceList(token, camera.getServiceId());
        GetCloseliServiceDetailsResult result = null;
        if (services != null) {
            // An empty array still counts as success, giving code 0 and an empty list.
            list.addAll(Arrays.asList(services));
            result = new GetCloseliServiceDetailsResult(0, list);
        } else {
            result = new GetCloseliServiceDetailsResult(-1, null);
        }
        Log.d("GETCLOSELISERVICEDETAILSTASK", String.format("getServiceDetailsList end, code=[%s]",
                result.getCode()));
        return result;
    }

}
