package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's factory. WeChat is not rebuilt here: the handle it makes takes
 * every request and keeps the last one in lastRequest.
 */
public class WXAPIFactory {

    public static BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                return true;
            }
        };
    }
}
