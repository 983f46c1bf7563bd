package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library's context (android.support.v8.renderscript.RenderScript),
 * which needs a native runtime that can't be had here; its scripts run in plain Java.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
