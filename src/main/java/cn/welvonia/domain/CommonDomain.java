/*
 * Generic wrapper for a server reply, holding a status code, a message and a typed content
 * payload. verifyData turns the code into a single success test.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 接口返回的统一格式: {"code":0,"message":"...","content":...}, code 为 0 表示成功
 */
public class CommonDomain<T> implements Serializable {
    public static final int CODE_SUCCESS = 0;

    /**
     * Starts at -1 so that a reply whose code was never filled in fails verifyData. Only 0 passes;
     * for example, 1 or -1 both give false.
     */
    private int code = -1;
    private String message;
    private T content;

    /**
     * 服务器返回成功时为 true
     */
    public boolean verifyData() {
        // Only the code is checked, so this can return true while getContent still returns null.
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
