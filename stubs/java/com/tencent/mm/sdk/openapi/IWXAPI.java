package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle (WeChat itself is not rebuilt here).
 */
public interface IWXAPI {

    /**
     * Hands the request to WeChat; true when it was taken.
     */
    boolean sendReq(BaseReq req);
}
