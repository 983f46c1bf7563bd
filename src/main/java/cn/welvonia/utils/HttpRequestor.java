/*
 * Plain holder of four public arrays; nothing checks that paired lengths match.
 */
package cn.welvonia.utils;

/**
 * 一次请求的头和参数(名与值按下标对应)
 */
public class HttpRequestor {
    public String[] headerNames;
    public String[] headerValues;
    public String[] paramNames;
    public String[] paramValues;
}
