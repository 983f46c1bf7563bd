/*
 * Builds a checksum by Base64-encoding the UTF-8 bytes of MD5Utils.md5ForCheckSum's output, and
 * joins values with '&'.
 */
package cn.welvonia.utils;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class CheckSumUtils {

    public static String getCheckSum(String appSecret) {
        String checksum = "";
        try {
            String md5 = MD5Utils.md5ForCheckSum(appSecret);
            Base64 base64 = new Base64();
            // If the charset lookup throws, checksum stays "".
            checksum = new String(base64.encode(md5.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.debug("getCheckSumValue rev = " + checksum);
        }
        return checksum;
    }

    public static String joinWithAmpersand(Object... objs) {
        // Joins with no leading or trailing separator; for example joinWithAmpersand("a", 1) gives
        // "a&1".
        return org.apache.commons.lang.StringUtils.join(objs, "&");
    }
}
