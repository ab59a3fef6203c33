/*
 * Holds account, password, domain and security type, passing all four unchanged to the QRCodeInfo
 * constructor.
 */
package com.arcsoft.slink;

import com.arcsoft.closeli.qrcode.QRCodeInfo;

public class SmartLinkInfo extends QRCodeInfo {

    public SmartLinkInfo(String account, String password, String domain,
                         SecurityType security) {
        super(account, password, domain, security);
    }
}
