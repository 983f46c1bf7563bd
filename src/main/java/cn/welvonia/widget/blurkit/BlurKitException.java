/*
 * A checked exception that carries only a message text.
 */
package cn.welvonia.widget.blurkit;

public class BlurKitException extends Exception {
    public BlurKitException(String s) {
        super(s);
    }
}
