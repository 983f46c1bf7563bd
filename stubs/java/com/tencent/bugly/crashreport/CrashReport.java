package com.tencent.bugly.crashreport;

import android.webkit.WebView;

/**
 * Stand-in for Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport), which reports to
 * servers that can't be reached here: watching a web view's JavaScript errors does nothing.
 */
public class CrashReport {

    public static void setJavascriptMonitor(WebView webView, boolean autoInject) {
    }
}
