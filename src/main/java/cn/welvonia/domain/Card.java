/*
 * Plain holder for a title, an info string and an int image resource, set once in the constructor
 * and read through public fields.
 */
package cn.welvonia.domain;

/**
 * 测试页用的卡片
 */
public class Card {
    public String title;
    public String info;
    public int imageSrc;

    public Card(String title, String info, int imageSrc) {
        this.title = title;
        this.info = info;
        this.imageSrc = imageSrc;
    }
}
