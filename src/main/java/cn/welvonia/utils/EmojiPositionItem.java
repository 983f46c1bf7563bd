package cn.welvonia.utils;

public class EmojiPositionItem {
    private Long yyid;
    private int markerStart;
    private int markerEnd;
    private String content;// 表情 或者 @用户 或者 #话题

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
        if (getContentType() ==1) {
            if (markerEnd == markerStart) {
                newContent = content.substring(1, markerStart);
            }else{
                newContent = content.substring(1,content.length()-1);
            }

        } else if (getContentType() == 2) {
            newContent = content.substring(1,content.length()-1);
        } else if (getContentType() == 3) {

        }
        return newContent;
    }
    /**
     * The first matching prefix wins. content must be non-null; empty text gives -1.
     */
    public int getContentType() {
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
