/*
 * Carries a return code and a list of available services, both set once in the constructor. The
 * list is kept by reference, exactly as passed, including null.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.esd.ServicePurInfo;

import java.util.List;

public class GetAvailableCloseliServiceResult {
    private int code;
    private List<ServicePurInfo> availableList;

    public GetAvailableCloseliServiceResult(int code, List<ServicePurInfo> availableList) {
        this.code = code;
        this.availableList = availableList;
    }

    public int getCode() {
        return code;
    }

    public List<ServicePurInfo> getAvailableList() {
        return availableList;
    }
}
