package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's WeChat app-extend media object (cn.sharesdk.wechat.utils.WXAppExtendObject):
 * the extra info an app message carries.
 */
public class WXAppExtendObject {

    public String extInfo;
}
