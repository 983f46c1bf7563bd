/*
 * Static native entry points: init takes a path, and the other methods query lines and words by
 * line ID, word ID or time. getWordTime writes its result into the caller's retTime array instead
 * of returning it.
 */
package cn.ixteren.service.karaoke;

public class NativeMrcParse {
    static {
        System.loadLibrary("Mrc");
    }

    public static native int init(String path);
    public static native int getLineCount();
    public static native int getNextLineID(int time);
    public static native int getCurLineNumber(int time);
    public static native int getLineTime(int lineID);
    public static native String getLineStr(int lineID);
    public static native int getWordNum(int lineID);
    public static native String getWordStr(int lineID, int wordID);
    public static native void getWordTime(int lineID, int wordID, int[] retTime);
}
