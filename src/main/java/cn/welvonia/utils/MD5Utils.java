/*
 * Computes MD5 over the UTF-8 bytes of a string and renders it as hex. Every public method derives
 * from md5(), which builds 32 lowercase digits; the others cut, uppercase or return that string
 * unchanged.
 */
package cn.welvonia.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要: md5 为 32 位小写十六进制, md5Sixteen 为其中间 16 位(第 9 到 24 位)
 */
public class MD5Utils {

    // null 按空串处理: 内置礼物没有 url2, FullGiftUtil 仍用它取缓存目录
    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions become unchecked, since every Java platform must provide MD5
            // and UTF-8.
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        byte[] bytes = digest(text);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            // Each byte yields two digits, high nibble first. The 0xf mask undoes sign extension:
            // byte -85 (0xAB) shifts to -6, masks to 10 and prints as a, then b.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String md5Sixteen(String text) {
        return md5(text).substring(8, 24);
    }

    public static String md5Hex(String text) {
        // Same 32 digits as md5, in uppercase.
        return md5(text).toUpperCase();
    }

    /**
     * 请求签名用: 32 位小写十六进制, 再由 CheckSumUtils 做 Base64
     */
    public static String md5ForCheckSum(String text) {
        return md5(text);
    }

    /**
     * 缓存文件名用: 32 位小写十六进制
     */
    public static String md5ForFileName(String key) {
        return md5(key);
    }
}
