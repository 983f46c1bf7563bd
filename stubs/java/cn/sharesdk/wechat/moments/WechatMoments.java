package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments.WechatMoments): its name, which
 * ShareSDK.getPlatform takes.
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
