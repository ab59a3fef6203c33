package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.Log;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;

/**
 * Sets whether the signed-in account receives the newsletter, with the session's token.
 */
class SubscribeNewsletterTask {
    private final boolean subscribed;

    public SubscribeNewsletterTask(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public SubscribeNewsletterResult subscribe() {
        int ret = CoreCloudAPI.getInstance().subscribeNewsletter(CloudManager.getInstance().getToken(), subscribed);
        Log.d("SUBSCRIBENEWSLETTERTASK", String.format("Subscribe end, subscribed=[%s], ret=[%s]", subscribed, ret));
        return new SubscribeNewsletterResult(ret);
    }
}
