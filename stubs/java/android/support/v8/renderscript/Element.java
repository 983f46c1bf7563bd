package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support library's element type (android.support.v8.renderscript.Element):
 * only 8-bit RGBA pixels are used here.
 */
public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
