package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle (sharing is not rebuilt here).
 */
public interface IWXAPI {
}
