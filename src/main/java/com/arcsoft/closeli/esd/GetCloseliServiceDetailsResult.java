package com.arcsoft.closeli.esd;

import com.arcsoft.esd.ServiceInfo;

import java.util.List;

/**
 * Holds a return code and the service list exactly as given, so the list may be null.
 */
public class GetCloseliServiceDetailsResult {
    private int code;
    private List<ServiceInfo> serviceList;

    public GetCloseliServiceDetailsResult(int code, List<ServiceInfo> serviceList) {
        this.code = code;
        this.serviceList = serviceList;
    }

    public int getCode() {
        return code;
    }

    public List<ServiceInfo> getServiceList() {
        return serviceList;
    }
}
