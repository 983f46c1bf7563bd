package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support library's blur script (android.support.v8.renderscript.ScriptIntrinsicBlur),
 * run here in plain Java as a box blur: each channel of each pixel becomes the mean over the
 * pixels within the radius, first along the rows, then along the columns.
 */
public class ScriptIntrinsicBlur {

    private Allocation input;
    private int radius = 5;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = (int) radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int w = input.type.x;
        int h = input.type.y;
        int[] rows = new int[w * h];
        blurLines(input.pixels, rows, h, w, w, 1);
        blurLines(rows, output.pixels, w, h, 1, w);
    }

    private void blurLines(int[] src, int[] dst, int lines, int length, int lineStride, int step) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStride;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public void destroy() {
    }
}
