/*
 * Blurs through RenderScript's ScriptIntrinsicBlur: the source is copied into a mutable ARGB_8888
 * bitmap that is both the blur's input and its output.
 */
package com.qzs.android.fuzzybackgroundlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

/**
 * Stand-in for the Fuzzy_Background library (com.qzs.android.fuzzybackgroundlibrary), which is
 * not served: a builder that blurs a copy of a bitmap, as in
 * {@code Fuzzy_Background.with(context).bitmap(source).radius(15).blur()}. The source is left as it is.
 */
public class Fuzzy_Background {

    private final Context context;
    private Bitmap source;
    private int radius;

    private Fuzzy_Background(Context context) {
        this.context = context;
    }

    public static Fuzzy_Background with(Context context) {
        return new Fuzzy_Background(context);
    }

    public Fuzzy_Background bitmap(Bitmap source) {
        this.source = source;
        return this;
    }

    public Fuzzy_Background radius(int radius) {
        this.radius = radius;
        return this;
    }

    public Bitmap blur() {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, result);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(result);
        return result;
    }
}
