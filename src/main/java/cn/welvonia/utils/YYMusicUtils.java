/*
 * Builds image URLs for non-absolute file paths from a configured CDN base and a size level, and
 * compares two millisecond timestamps.
 */
package cn.welvonia.utils;

import android.text.TextUtils;

import com.config.app.core.ConfigManager;

public class YYMusicUtils {
    private static int getSizeForLevel(int imgLevel){
        // Levels 1 to 12 map to square edge sizes from 50 up to 640; any other level, like level
        // 9, gives 240.
        int size = 240;
        switch (imgLevel){
            case 1:
                size = 50;
                break;
            case 2:
                size = 75;
                break;
            case 3:
                size = 100;
                break;
            case 4:
                size = 120;
                break;
            case 5:
                size = 140;
                break;
            case 6:
                size = 160;
                break;
            case 7:
                size = 180;
                break;
            case 8:
                size = 200;
                break;
            case 9:
                size = 240;
                break;
            case 10:
                size = 320;
                break;
            case 11:
                size = 480;
                break;
            case 12:
                size = 640;
                break;
            default:
                break;
        }

        return size;
    }
    public static String getImageUrl(String url,int level) {
        if (!TextUtils.isEmpty(url)&&url.length()>=4){
            if (url.startsWith("http://")||url.startsWith("https://")) {
                return url;
            }
            int size = getSizeForLevel(level);
            // 去掉末尾4个字符
            url = url.substring(0, url.length()-4);
            String baseUrl = ConfigManager.getConfiguration().getString("cdn.file.base.url");
            // A base containing "bk" gets base +
            // "/api/yyfile/file/v1/downloadfile/abc123/100x100.jpg/djfile"; any other base gets
            // base + "/abc123/100x100.jpg".
            if (baseUrl.contains("bk")){
                return baseUrl + "/api/yyfile/file/v1/downloadfile/"+url+"/"+size+"x"+size+".jpg/djfile";
            }else {
                return baseUrl + "/"+url+"/"+size+"x"+size+".jpg";
            }
        }
        return "";

    }

    public static boolean isWithinOneMinute(long time1, long time2){
        // The bound is strict and order does not matter: times 59999 ms apart give true, 60000 ms
        // apart give false.
        return Math.abs(time1 - time2) < 60000;
    }
}
