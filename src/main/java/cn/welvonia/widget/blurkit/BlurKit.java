/*
 * Keeps one shared RenderScript context and uses its intrinsic Gaussian blur to blur bitmaps in
 * place; init must run before getInstance, which otherwise throws.
 */
package cn.welvonia.widget.blurkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class BlurKit {

    private static BlurKit instance;
    private RenderScript renderScript;

    /**
     * Only the first call creates the instance; later calls, even with another context, are
     * ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new BlurKit();
            instance.renderScript = RenderScript.create(context);
        }
    }

    /**
     * Writes the result back into source and returns that same bitmap; the U8_4 element expects
     * 8-bit four-channel pixels, and setRadius accepts radii above 0 up to 25.
     */
    public Bitmap blur(Bitmap source, int radius) {
        Allocation input = Allocation.createFromBitmap(renderScript, source);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        script.setRadius(radius);
        script.setInput(input);

        script.forEach(output);

        output.copyTo(source);

        input.destroy();
        output.destroy();
        script.destroy();

        return source;
    }

    public static BlurKit getInstance(){
        if(instance == null){
            throw new RuntimeException("BlurKit not initialized!");
        }else{
            return instance;
        }
    }
}
