/*
 * Holds one marked span of a text (its start and end positions and the matched text) and
 * classifies that text by its first character. getPrefixType decides the kind, and
 * getContentWithOutPrefix uses that kind to trim the marker characters.
 */
package cn.welvonia.domain;

public class EmojiPositionItem {
    private Long yyid;
    private int markerStart;
    private int markerEnd;
    private String content;// 表情 或者 @用户 或者 #话题

    /**
     * start/end: 在整段文字(长度 textLength)中的位置
     */
    public EmojiPositionItem(int start, int end, String content, int textLength) {
        this.markerStart = start;
        this.markerEnd = end;
        this.content = content;
    }

    public int getStart() {
        return markerStart;
    }

    public int getEnd() {
        return markerEnd;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getYyid() {
        return yyid;
    }

    public void setYyid(Long yyid) {
        this.yyid = yyid;
    }

    public String getContentWithOutPrefix() {
        String newContent = content;
        if (getPrefixType() ==1) {
            if (markerEnd == markerStart) {
                newContent = content.substring(1, markerStart);
            }else{
                newContent = content.substring(1,content.length()-1);
            }

        } else if (getPrefixType() == 2) {
            // For example, "#news#" gives "news": both enclosing characters are dropped, so the
            // content needs at least two characters.
            newContent = content.substring(1,content.length()-1);
        } else if (getPrefixType() == 3) {

        }
        // Links, '[' emoji and any other text come back unchanged.
        return newContent;
    }
    /**
     * The first matching prefix wins. content must be non-null; empty text gives -1.
     */
    public int getPrefixType() {
        if (content.startsWith("@")) {
            return 1;
        } else if (content.startsWith("#")) {
            return 2;
        } else if (content.startsWith("http://")) {//链接
            return 3;
        } else if (content.startsWith("[")) {//其他表情
            return 4;
        } else {
            return -1;
        }
    }
}
