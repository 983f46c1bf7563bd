/*
 * Holds one complaint type, its id and its text. A checked flag, false until set, keeps the
 * selection state in the same bean.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 申诉类型
 */
public class ComplaintDomain implements Serializable {
    private long typeId;
    private String content;
    private boolean checked;

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
