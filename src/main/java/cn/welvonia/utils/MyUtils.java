/*
 * Static helpers with no shared state. They cover unit conversion, date formatting, soft keyboard,
 * animations, error bodies of OkHttp responses, storage and device checks. Helpers without a
 * Context parameter read resources through Sheng.getInstance() or the system Resources. Many names
 * are aliases for one implementation: dp2px(Context) and dip2px forward to dpToPx, and three Uri
 * helpers forward to GetPathFromUri4kitkat.getPath. The error helpers peek at the response body
 * rather than consume it, so the caller can still read it.
 */
package cn.welvonia.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.widget.RippleViewLayout;
import okhttp3.Response;

/**
 * 常用工具: 尺寸换算、时间格式、软键盘、资源、接口错误信息
 */
public class MyUtils {
    /** 下载伴奏前要求的最少剩余空间 */
    public static final long MIN_FREE_STORAGE = 50L * 1024 * 1024;
    /** 下单默认时间: 当前时间之后 15 分钟 */
    public static final int ORDER_DELAY_MINUTES = 15;

    // ---------- 尺寸 ----------

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 and then truncating rounds to the nearest pixel for non-negative values. For
        // example, 3dp at density 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxByApp(float dp) {
        return dpToPx(Sheng.getInstance(), dp);
    }

    public static int dp2px(float dp) {
        // Uses the system display metrics instead of a Context's, so it works before any Context
        // is at hand.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        // Inverse of dp2px with the same rounding: 8px at density 2.75 gives 2.91 + 0.5, which
        // becomes 3.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 把图片缩放到 newHeight × newWidth(像素)
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        // The caller passes height first, but Bitmap takes width first, so the arguments are
        // swapped here. Filtering set to true smooths the scaled pixels.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    // ---------- 时间 ----------

    public static String formatDateWithPattern(long time, String pattern) {
        // A new SimpleDateFormat on each call, because instances aren't thread-safe. Time is
        // formatted in the default time zone; Locale.CHINA affects only month and day names and
        // digits.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String getCurrentTime(String pattern) {
        return formatDateWithPattern(System.currentTimeMillis(), pattern);
    }

    public static String formatDate(long time) {
        return formatDateWithPattern(time, "yyyy-MM-dd");
    }

    public static String formatDateMinute(long time) {
        return formatDateWithPattern(time, "yyyy-MM-dd HH:mm");
    }

    public static String formatShowTime(long time) {
        return formatDateWithPattern(time, "MM-dd HH:mm");
    }

    public static String formatOrderTime(long time) {
        return formatDateWithPattern(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getStringDate() {
        return getCurrentTime("yyyy-MM-dd HH:mm:ss");
    }

    public static String getTodayDate() {
        return getCurrentTime("yyyy-MM-dd");
    }

    /**
     * 默认下单时间(时:分)
     */
    public static String getStrDateDlay() {
        // 15 * 60000L is 900000 ms. The L keeps the product in long before it is added to the
        // clock.
        return formatDateWithPattern(System.currentTimeMillis() + ORDER_DELAY_MINUTES * 60000L, "HH:mm");
    }

    /**
     * 默认下单时间(完整)
     */
    public static String getDefaultOrderTime() {
        return formatOrderTime(System.currentTimeMillis() + ORDER_DELAY_MINUTES * 60000L);
    }

    /**
     * "yyyy-MM-dd" 日期加 days 天, 返回同样格式
     */
    public static String addDays(String date, int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            // Parsing is lenient by default, so an out-of-range day such as 32 rolls into the next
            // month instead of failing. Text that is no date at all throws ParseException, which
            // is rethrown unchecked with the input as the message.
            calendar.setTime(format.parse(date));
            // Carries into month and year; a negative days value moves backward.
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    public static String addDaysToDate(String date, int days) {
        return addDays(date, days);
    }

    /**
     * 秒数显示为 "mm:ss"
     */
    public static String formatSeconds(long seconds) {
        // Minutes aren't capped at 59: 125 seconds gives 02:05, and 3725 seconds gives 62:05.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 秒数显示为 "HH:mm:ss"
     */
    public static String formatDurationHms(long seconds) {
        // 3725 seconds gives 01:02:05. Hours past 99 simply print more digits.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 距今的时间: 1 分钟内"刚刚", 1 小时内"n分钟前", 1 天内"n小时前", 30 天内"n天前", 更早显示日期
     */
    public static String formatRelativeTime(long time) {
        // Integer division truncates, so 119 seconds counts as 1 minute. A time in the future
        // gives a count below 1 and shows as 刚刚.
        long minutes = (System.currentTimeMillis() - time) / 60000L;
        if (minutes < 1) {
            return "刚刚";
        }
        // 60 * 24 * 30 is 43200 minutes. For example, 90 minutes goes to formatElapsedMinutes and
        // shows as 1小时前.
        if (minutes < 60 * 24 * 30) {
            return formatElapsedMinutes(minutes);
        }
        return formatDate(time);
    }

    /**
     * 已过去的分钟数: "n分钟前" / "n小时前" / "n天前"
     */
    public static String formatElapsedMinutes(long minutes) {
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 60 * 24) {
            return minutes / 60 + "小时前";
        }
        // Whole days, truncated: 2879 minutes is still 1天前.
        return minutes / (60 * 24) + "天前";
    }

    /**
     * 从 birthday 到今天的整年数(年龄)
     */
    public static int getYearsSince(long birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // A year is taken off when this year's birthday hasn't come yet. && binds tighter than ||,
        // so the day is compared only when the months are equal. For example, born month 5 day 10
        // with today month 5 day 9 gives one year less.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        return years;
    }

    // ---------- 文字 ----------

    /**
     * 左边补 0 到 length 位
     */
    public static String padZero(String text, int length) {
        StringBuilder sb = new StringBuilder();
        // Text already at or over length comes back unchanged; "7" padded to 3 gives "007".
        for (int i = text.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }

    /**
     * 从 1..total 里随机取 count 个不同的数, 用逗号连接
     */
    public static String randomDistinctNumbers(int total, int count) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 1; i <= total; i++) {
            numbers.add(i);
        }
        // Shuffling the whole 1..total list and taking a prefix keeps the values distinct. count
        // is capped at total, and a total or count of 0 or less yields an empty string. For
        // example, total 5 with count 3 could give 4,1,5.
        Collections.shuffle(numbers);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count && i < total; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(numbers.get(i));
        }
        return sb.toString();
    }

    public static String getStringRes(int resId) {
        return Sheng.getInstance().getString(resId);
    }

    public static String[] getStringArrayRes(int resId) {
        return Sheng.getInstance().getResources().getStringArray(resId);
    }

    public static String[] getStringArray(int resId) {
        return getStringArrayRes(resId);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // ---------- 接口错误 ----------

    private static JSONObject errorBody(Response response) {
        if (response == null) {
            return null;
        }
        try {
            // peekBody copies at most 64 KiB and leaves the body unconsumed. Any read or parse
            // failure, including non-JSON text, gives null.
            return JSON.parseObject(response.peekBody(64 * 1024).string());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * 失败回复里的错误码(回复体 {"code":..., "message":...}), 没有时为 -1
     */
    public static int getResponseErrorCode(Response response) {
        JSONObject body = errorBody(response);
        // -1 covers an unreadable body as well as a body without a code key.
        return body == null || !body.containsKey("code") ? -1 : body.getIntValue("code");
    }

    /**
     * 失败回复里的错误信息, 没有时为 null
     */
    public static String getResponseErrorMessage(Response response) {
        JSONObject body = errorBody(response);
        // getString also returns null when the message key is absent.
        return body == null ? null : body.getString("message");
    }

    // ---------- 视图 ----------

    public static void showSoftInput(Context context, EditText editText) {
        // The input method shows only for a focused view, so focus is requested first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context, EditText editText) {
        hideKeyboard(context, editText);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the window token is used, so any view attached to the same window can close the
        // keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideView(Context context, View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * 排麦人数增加时的提示动画: 按钮和数字各放大一下
     */
    public static void startMicListAnimation(Context context, View view, TextView countView) {
        AnimatorSet set = new AnimatorSet();
        // Both views scale out and back in parallel, with the count growing more (1.4 against
        // 1.2). Each animation ends at scale 1, so repeated calls leave no drift.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(countView, "scaleX", 1f, 1.4f, 1f),
                ObjectAnimator.ofFloat(countView, "scaleY", 1f, 1.4f, 1f));
        // The 600 ms applies to every child animation of the set.
        set.setDuration(600);
        set.start();
    }

    /**
     * 质押/表情结果: values 为逗号分隔的编号, 第 i 个编号的图片为 baseUrl + 编号 + ".png", 显示在 views[i]
     */
    public static void loadSeatAvatars(Context context, String values, String baseUrl, ImageView[] views) {
        // For example, "3, 7" loads baseUrl + "3.png" into views[0] and baseUrl + "7.png" into
        // views[1]; trim drops the space. Extra items or extra views are left untouched.
        String[] items = values.split(",");
        for (int i = 0; i < items.length && i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrl(context, baseUrl + items[i].trim() + ".png", 0, views[i]);
        }
    }

    // ---------- 文件 ----------

    public static String getFilePathFromUri(Context context, Uri uri) {
        // All three Uri helpers give the same result.
        return GetPathFromUri4kitkat.getPath(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return GetPathFromUri4kitkat.getPath(context, uri);
    }

    public static String getRealImagePath(Context context, Uri uri) {
        return GetPathFromUri4kitkat.getPath(context, uri);
    }

    public static boolean hasEnoughStorage(Context context) {
        StatFs stat = new StatFs(context.getExternalFilesDir(null).getAbsolutePath());
        // The threshold is 50 MiB (52428800 bytes), measured as space available to the app on the
        // volume that holds its external files dir.
        return stat.getAvailableBytes() >= MIN_FREE_STORAGE;
    }

    // ---------- 设备 ----------

    public static int getAppVersionCode(Context context) {
        try {
            // Returns 0 if the package manager can't find this app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts; a connected Wi-Fi that isn't the active network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 能录音(发语音消息)的设备
     */
    public static boolean isSupportedDevice(Context context) {
        // Checks only that the device declares a microphone; recording permission is a separate
        // matter.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * True if seat i holds the highest phaseCharmNum of the seats, and it is above 0.
     */
    public static boolean isCharmSeat(RippleViewLayout[] seats, int i) {
        long charm = charmOf(seats[i]);
        if (charm <= 0) {
            return false;
        }
        // Only a strictly higher seat disqualifies seat i, so ties pass. With charms 5, 5, 3,
        // seats 0 and 1 both return true and seat 2 returns false. Comparing seat i with itself
        // changes nothing.
        for (RippleViewLayout seat : seats) {
            if (charmOf(seat) > charm) {
                return false;
            }
        }
        return true;
    }

    private static long charmOf(RippleViewLayout seat) {
        // Null seats and seats without a domain count as 0, so they never win.
        ChatRoomMicPhoneDomain domain = seat == null ? null : seat.getChatRoomMicPhoneDomain();
        return domain == null ? 0 : domain.getPhaseCharmNum();
    }
}
