package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI).
 */
public interface IWXAPI {

    boolean registerApp(String appId);
}
