/*
 * Collects device and network details on Android: model, OS release, telephony identifiers, the
 * SMS service center number, a MAC address, a WebView user-agent string and a coarse network
 * category. Most methods read the static context, so setContext must run before them;
 * getNetworkType takes its own Context instead. When READ_PHONE_STATE is not granted or a value
 * comes back null, the telephony getters fall back to fixed placeholder strings rather than
 * failing. getDeviceUuid and getGgid each combine IMSI, IMEI and MAC values into one derived
 * identifier, and getLocalMacAddress picks among three MAC lookups by SDK level, all ending as
 * uppercase hex without colons.
 */
package cn.welvonia.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Platform {
    /**
     * Created lazily by getUa and reused by later calls, so only one WebView is ever built through
     * this class.
     */
    static WebView webView;
    /**
     * Set by setContext; every method except the Build getters, the MAC formatting helpers and
     * getNetworkType dereferences it.
     */
    private static Context context = null;

    public static void setContext(Context context) {
        Platform.context = context;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getMSV() {
        return Build.VERSION.RELEASE;
    }

    // 获取短信中心号
    public static String getSMSC() {
        // Stays "" when the query yields no cursor or no rows, or when it throws before a row is
        // read.
        String sc = "";
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[]{"type", "service_center"};
            Uri queryUri = Uri.parse("content://sms/");
            // Rows come newest first, so the loop stops at the most recent inbox message that
            // carries a non-empty service center.
            cursor = resolver.query(queryUri, projection, null, null, "date desc");
            if (cursor == null) {
                return sc;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return sc;
            }
            int typeIndex = cursor.getColumnIndex("type");
            int scIndex = cursor.getColumnIndex("service_center");
            // Rows that are not inbox messages are skipped; if no inbox row has a value, the value
            // from the last inbox row read is returned, and that may be null.
            do {
                int type = cursor.getInt(typeIndex);
                if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                    // 接收的短信
                    sc = cursor.getString(scIndex);
                    if (sc != null && sc.length() > 0) {
                        break;
                    }
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The early return after moveToFirst already closed the cursor, so the isClosed check
            // keeps it from being closed twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Log.e("Platform", "****GetSC: sc=" + sc);
        return sc;
    }

    // 获取uuid
    public static String getDeviceUuid(boolean showLog) {
        String deviceUuid = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return deviceUuid;
        }
        // Placeholders used when the permission is missing or a getter returns null, so the empty
        // check below fails only on an empty string or an empty MAC.
        String innerImsi = "imsi";
        String innerImei = "imei";
        boolean hasPermission = (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()));
        if (hasPermission) {
            innerImsi = tm.getSubscriberId();
            if (innerImsi == null)
                innerImsi = "imsi";
            innerImei = tm.getDeviceId();
            if (innerImei == null)
                innerImei = "imei";
        }
        String localMac = getLocalMacAddress();
        if (TextUtils.isEmpty(innerImsi) || TextUtils.isEmpty(innerImei) || TextUtils.isEmpty(localMac)) {
            deviceUuid = "error get all info";
        } else {
            // The MAC hash, sign-extended, fills the high 64 bits; the low 64 bits OR the IMEI
            // hash shifted into the upper 32 bits with the IMSI hash. The same three inputs always
            // give the same UUID.
            long mostSigBits = localMac.hashCode();
            long leastSigBits = ((long) innerImei.hashCode()) << 32 | (long) innerImsi.hashCode();
            UUID uuid = new UUID(mostSigBits, leastSigBits);
            if (uuid != null) {
                deviceUuid = uuid.toString();
            } else {
                deviceUuid = "error get uuid";
            }
        }
        return deviceUuid;
    }

    public static String getTell() {
        String tell = "";
        // Returns "" only when there is no telephony service; otherwise the result is the line
        // number or the placeholder "te1".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return tell;
        }
        tell = "te1";
        boolean hasPermission = (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                Manifest.permission.READ_PHONE_STATE, context.getPackageName()));
        if (hasPermission) {
            tm.getLine1Number();
            tell = tm.getLine1Number();
            if (tell == null)
                tell = "te1";
        }
        return tell;
    }

    public static String getIMSI() {
        String imsi = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return imsi;
        }
        // Same scheme as getTell: "" without a telephony service, "imsi" without permission or
        // subscriber id.
        imsi = "imsi";
        boolean hasPermission = (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()));
        if (hasPermission) {
            String subscriberId = tm.getSubscriberId();
            if (subscriberId != null) {
                imsi = subscriberId;
            }
        }
        return imsi;
    }

    public static String getMIMEI() {
        String mimei = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getIMSI, there is no check that the telephony service exists before it is used.
        mimei = "imei";
        boolean hasPermission = (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()));
        if (hasPermission) {
            String deviceId = tm.getDeviceId();
            if (deviceId != null) {
                mimei = deviceId;
            }
        }
        return mimei;
    }

    public static String getAndroid_ID() {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 获取设备上唯一的mac地址
    public static String getLocalMacAddress() {
        String mac = "";
        // From Android M the WifiManager lookup comes last, after wlan0 and then a scan of all
        // interfaces; older releases use WifiManager alone. A lookup is only tried when the
        // previous one gave null or "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mac = getWlanMacAddress();
            if (mac == null || mac.equals("")) {
                mac = getInterfaceMacAddress();
            }
            if (mac == null || mac.equals("")) {
                mac = getWifiMacAddress();
            }
        } else {
            mac = getWifiMacAddress();
        }
        return mac;
    }

    // 获取 wlan0 的mac地址
    @SuppressWarnings("unchecked")
    private static String getWlanMacAddress() {
        String macSerial = "";
        try {
            // Iterates every network interface and acts only on the first one named wlan0,
            // ignoring case; no wlan0 or any exception gives "".
            List reverseList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (Iterator iterator = reverseList.iterator(); iterator.hasNext(); ) {
                NetworkInterface nif = (NetworkInterface) iterator.next();
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte becomes two uppercase hex digits plus a colon, for example
                        // bytes 0x0A, 0x1B give "0A:1B:", then "0A:1B" after the trailing colon is
                        // dropped, then "0A1B".
                        buf.append(String.format("%02X:", new Object[]{Byte.valueOf(aMac)}));
                    }

                    if(buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macSerial = buf.toString().replace(":", "");
                    StringBuffer sb = new StringBuffer();
                    if(macSerial != null) {
                        for(int i = 0; i < macSerial.length(); ++i) {
                            char ch = macSerial.charAt(i);
                            if(Character.isLowerCase(ch)) {
                                sb.append(Character.toUpperCase(ch));
                            } else {
                                sb.append(ch);
                            }
                        }
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            macSerial = "";
        }
        return macSerial;
    }

    private static String getWifiMacAddress() {
        String mac = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info;
        try {
            // Any exception from the connection info lookup returns "" before formatting.
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            return mac;
        }
        String mac_simple = "";
        if (info != null && info.getMacAddress() != null) {
            mac_simple = info.getMacAddress();
        } else {
            UUID.randomUUID().toString();
            // Fixed fallback used when there is no connection info or it reports no MAC address.
            mac_simple = "020000000000";
        }
        // Strips colons and uppercases, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
        mac = mac_simple.replace(":", "");
        StringBuffer sb = new StringBuffer();
        if (mac != null) {
            for (int i = 0; i < mac.length(); i++) {
                char ch = mac.charAt(i);
                if (Character.isLowerCase(ch)) {
                    sb.append(Character.toUpperCase(ch));
                } else {
                    sb.append(ch);
                }
            }
        }
        mac = sb.toString();
        return mac;
    }

    // 遍历网络接口获取MAC地址(取最后一个接口的结果)
    @SuppressWarnings("rawtypes")
    private static String getInterfaceMacAddress() {
        String str = "";
        NetworkInterface interf = null;
        Enumeration en = null;
        try {
            en = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (en != null) {
            // The string is overwritten on every interface, and one without a hardware address
            // yields "", so a value from an earlier interface can be replaced by "".
            while (en.hasMoreElements()) {
                interf = (NetworkInterface) en.nextElement();
                try {
                    byte[] mac = interf.getHardwareAddress();
                    str = toHexMacString(mac);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        }
        if (interf != null && interf.getName().equals("wlan0")) {
            str = str.replace(":", "");
        }
        str = formatMacAddress(str);
        return str;
    }

    // 参数mac地址大小写转换,去除冒号
    public static String formatMacAddress(String str) {
        // Example: "0a:1b:2c" becomes "0A1B2C"; characters that are not lowercase letters pass
        // through unchanged.
        str = str.replace(":", "");
        StringBuffer sb = new StringBuffer();
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (Character.isLowerCase(ch)) {
                    sb.append(Character.toUpperCase(ch));
                } else {
                    sb.append(ch);
                }
            }
        }
        str = sb.toString();
        return str;
    }

    public static String toHexMacString(byte[] mac) {
        // Null or empty input returns "" so callers never see a lone separator.
        if (mac == null || mac.length == 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : mac) {
            // Example: bytes 0x00 and 0xFF give "00:FF" once the trailing colon is removed.
            buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    public static String getGgid() {
        String ggid = "";
        // Placeholders from getIMSI and getMIMEI are part of the input, so devices without the
        // permission and with the same MAC get the same value; any exception while hashing leaves
        // "".
        String str = Platform.getIMSI() + Platform.getMIMEI() + Platform.getLocalMacAddress();
        try {
            ggid = MD5Utils.md5Hex(str).toLowerCase();
        } catch (Exception e) {
        }
        return ggid;
    }

    public static String getUa() {
        if (webView == null) {
            webView = new WebView(context);
        }
        // Zero-size layout gives the WebView bounds without showing it; it still has to run where
        // Android allows WebView use, which is the UI thread.
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        return settings.getUserAgentString();
    }

    public static int getNetworkType(Context context) {
        // Result scale: 3 Wi-Fi, 2 LTE not roaming, 1 UMTS, HSDPA or EVDO_0 not roaming, 0 any
        // other mobile subtype, -1 no active network or another type. LTE while roaming is not a
        // listed 3G subtype, so it lands on 0.
        int catgry_netowrk_type = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                catgry_netowrk_type = 3;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (subType == TelephonyManager.NETWORK_TYPE_LTE && (!telephonyManager.isNetworkRoaming())) {
                    // 4G && 非漫游
                    catgry_netowrk_type = 2;
                } else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0 && (!telephonyManager.isNetworkRoaming())))) {
                    // 3G
                	catgry_netowrk_type = 1;
                } else {
                    // 2G 及其他
                	catgry_netowrk_type = 0;
                }
            } else {
            	catgry_netowrk_type = -1;
            }
        }
        return catgry_netowrk_type;
    }
}
