/*
 * Holds a name and an icon resource for one audio-effect or share item. id and iconRes are fixed
 * at construction, and only the icon and name can be read.
 */
package cn.welvonia.domain;

/**
 * 音效/分享项: 名称和图标
 */
public class AudioFilterDomain {
    private int id;
    private int iconRes;
    private String name;

    /**
     * This form leaves id and iconRes at 0.
     */
    public AudioFilterDomain(String name) {
        this.name = name;
    }

    public AudioFilterDomain(int id, int iconRes, String name) {
        this.id = id;
        this.iconRes = iconRes;
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }
}
