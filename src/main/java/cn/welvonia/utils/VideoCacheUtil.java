/*
 * Holds one lazily built HttpProxyCacheServer for video caching, created from the Sheng instance.
 */
package cn.welvonia.utils;

import cn.welvonia.Sheng;

import com.danikula.videocache.HttpProxyCacheServer;

public class VideoCacheUtil {
    private static HttpProxyCacheServer proxyServer;

    private VideoCacheUtil(){}

    public static HttpProxyCacheServer getHttpProxyCacheServer(){
        if (proxyServer == null){
            // The lock is taken only while the server is still null, and the second check inside
            // keeps racing callers from building two servers.
            synchronized (VideoCacheUtil.class){
                if (proxyServer == null){
                    Sheng instance = Sheng.getInstance();
                    // Cache limit 500 * 1024 * 1024 = 524288000 bytes.
                    proxyServer = new HttpProxyCacheServer.Builder(instance).maxCacheSize(500 * 1024 * 1024).build();
                }
            }
        }
        return proxyServer;
    }
}
