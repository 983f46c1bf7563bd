package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support library's allocation type (android.support.v8.renderscript.Type):
 * the width and height of a 2D pixel allocation.
 */
public class Type {

    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
