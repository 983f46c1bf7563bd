/*
 * Holds one service category name with a checked flag for selection, false until set. Both are
 * stored as given.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 服务分类
 */
public class FuwuClassBean implements Serializable {
    private String name;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
