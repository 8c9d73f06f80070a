package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's "send a message" request.
 */
public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** To one chat. */
        public static final int WXSceneSession = 0;
        /** To the sender's timeline (moments). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
