package com.danikula.videocache;

import android.content.Context;

/**
 * Stand-in for AndroidVideoCache's local caching proxy (com.danikula.videocache.HttpProxyCacheServer):
 * no proxy runs here, so the player is given the original url.
 */
public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
