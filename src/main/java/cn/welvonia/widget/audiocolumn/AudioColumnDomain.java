/*
 * Holds the animation state of one bar: its current height, the peak it swings toward, and whether
 * it is now growing or shrinking toward half that peak.
 */
package cn.welvonia.widget.audiocolumn;

public class AudioColumnDomain {

    private int height;
    private int maxHeight;

    private boolean rising;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public boolean isRising() {
        return rising;
    }

    public void setRising(boolean rising) {
        this.rising = rising;
    }
}
