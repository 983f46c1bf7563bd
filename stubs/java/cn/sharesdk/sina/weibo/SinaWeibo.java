package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo.SinaWeibo): its name, which
 * ShareSDK.getPlatform takes.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
