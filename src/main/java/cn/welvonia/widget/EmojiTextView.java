/*
 * Shows message text in a TextView with emoji images, a name prefix and small icons in front of
 * it. The HTML overloads run the text through EmojiUtils.toHtml and Html.fromHtml, which resolves
 * each image tag through imageGetter. The span overloads build a SpannableString instead: they put
 * placeholder words such as "icon", "mjia" or "bc" in front of the name, cover those words with
 * image spans, then scan the whole string with findEmojiItems and cover matched items with emoji
 * drawables looked up in emojiMap. Several setters store the raw message in currentText for
 * getEmojiText, and the span setters load emojiMap lazily on first use.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.EmojiPositionItem;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.EmojiUtils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.VerticalImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiTextView extends TextView {

    /**
     * Raw message from the last setEmojiText(String), setEmojiClickText or bitmap-prefixed setter;
     * the other HTML overloads leave it unchanged.
     */
    private String currentText;
    private Context context;
    /**
     * Emoji lookup from matched content to drawable resource id, filled from
     * EmojiUtils.getEmojiMap when null or empty and then reused by later span calls.
     */
    private Map<String, Integer> emojiMap;

    public EmojiTextView(Context context) {
        super(context);
        this.context = context;
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setEmojiText(String str) {
        // str must be non-null, since contains is called on it before anything else.
        if (str.contains("@")) {
            Log.i("EmojiTextView", ">>>>>>>>>>>>>>>" + str);
        }

        currentText = str;
        String html = EmojiUtils.toHtml(str);
        // Image tags produced by toHtml are resolved through imageGetter; passing null as the tag
        // handler means unknown tags are handled only by the framework's default parsing.
        Spanned spanned = Html.fromHtml(html, imageGetter, null);

        if (html.contains("@")) {
            Log.i("EmojiTextView", ">>>>>>>>>>>>>>>" + spanned);
        }
        setText(spanned);
    }

    //可点击的文字
    public void setEmojiClickText(String str, String yyids) {

        // Ids are parsed up front, so a malformed id string throws before any text changes.
        List<Long> yyidList = parseIds(yyids);

        currentText = str;

        if (emojiMap == null || emojiMap.isEmpty()) {
            emojiMap = EmojiUtils.getEmojiMap();
        }

        Spannable span = new SpannableString(str);

        // Offsets in each item refer to str itself, so they can be used directly on span, which
        // wraps the same string.
        List<EmojiPositionItem> itemList = findEmojiItems(str);
        // k indexes yyidList and advances only when an id is consumed, so the n-th prefix-type-1
        // item gets the n-th id; for example, with ids "5,9" and three such items, the first two
        // become clickable and the third is only colored.
        int k = 0;
        for (int i = 0; i < itemList.size(); i++) {
            EmojiPositionItem item = itemList.get(i);
            if (item.getPrefixType() == 4) {
                String content = item.getContent();
                if (content == null || content.equals("")) {
                    continue;
                }

                Integer resId = emojiMap.get(content);
                if (resId == null) {
                    continue;
                }

                // The drawable is sized as a square 1.2 times the text size, e.g. a 20 px text
                // size gives 24 x 24, so the image sits close to the line height.
                Drawable drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) (getTextSize() * 1.2), (int) (getTextSize() * 1.2));
                    span.setSpan(new VerticalImageSpan(drawable), item.getStart(), item.getEnd(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Without a drawable the matched text stays visible and only takes the fixed
                    // RGB color.
                    span.setSpan(new ForegroundColorSpan(Color.rgb(245, 110, 0)), item.getStart(), item.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else if (item.getPrefixType() == 1) {

                if (yyidList != null && k < yyidList.size() && yyidList.get(k) != null) {
                    item.setYyid(yyidList.get(k));
                    k = k + 1;
                    span.setSpan(new TextClickSapn(context, item), item.getStart(), item.getEnd()
                            , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(new ForegroundColorSpan(Color.rgb(245, 110, 0)), item.getStart(), item.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }

        setText(span);
        // LinkMovementMethod is required for ClickableSpan taps to reach TextClickSapn.onClick;
        // without it the spans are drawn but ignore touches.
        setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Clickable span bound to one position item; it paints its text in the fixed RGB color without
     * an underline.
     */
    private static class TextClickSapn extends ClickableSpan {

        private EmojiPositionItem positionItem;
        private Context context;

        public TextClickSapn(Context context, EmojiPositionItem positionItem) {
            this.positionItem = positionItem;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the paint's link color and underline first; both are then
            // overridden here.
            super.updateDrawState(ds);
            ds.setColor(Color.rgb(245, 110, 0));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            switch (positionItem.getPrefixType()) {
                case 1:
                    if (positionItem != null) {
                        if (positionItem.getYyid() == null) {
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps a level to a name color in bands: 2-5, 6-9, 10-13, 14-16, 17-19 and 20-21 each share a
     * color, 22, 23 and 24 each have their own, and anything else, including 1, 0 or above 24,
     * stays white. For example, level 14 falls in the 14-16 band.
     */
    private int levelColor(long level) {
        int color = Color.WHITE;
        if (level > 1 && level <= 5) {
            color = Color.parseColor("#f8e572");
        } else if (level > 5 && level <= 9) {
            color = Color.parseColor("#92d65a");
        } else if (level > 9 && level <= 13) {
            color = Color.parseColor("#d5fe7e");
        } else if (level > 13 && level <= 16) {
            color = Color.parseColor("#fff98d");
        } else if (level > 16 && level <= 19) {
            color = Color.parseColor("#52badd");
        } else if (level > 19 && level <= 21) {
            color = Color.parseColor("#ff8dc8");
        } else if (level == 22) {
            color = Color.parseColor("#ffb518");
        } else if (level == 23) {
            color = Color.parseColor("#de71e6");
        } else if (level == 24) {
            color = Color.parseColor("#fe7c7c");
        }
        return color;
    }

    /**
     * The name goes after placeholder words that image spans cover, then a full-width colon and
     * the message; which placeholders are used depends on which of bitmapIcon and bmpMjia are
     * non-null.
     */
    public void setEmojiBitmapText(String name, String str, long level, Bitmap bitmapIcon, Bitmap bmpMjia) {
        currentText = str;
        if (emojiMap == null || emojiMap.isEmpty()) {
            emojiMap = EmojiUtils.getEmojiMap();
        }
        Spannable span;
        String prefixedName = "";

        // These shifts move the icons up: bounds of (0, -shift, w, h - shift) keep the size but
        // lift the image by shift pixels.
        int shiftBcIcon = DensityUtil.dipToPx(context, 2);
        int shiftMjia = DensityUtil.dipToPx(context, 5);

        if (bitmapIcon != null && bmpMjia != null) {
            prefixedName = "icon mjia " + name;
            String originalText = prefixedName + "：" + str;
            Bitmap bmpUserIcon = MyUtils.scaleBitmap(bitmapIcon, DensityUtil.dipToPx(context, 18), DensityUtil.dipToPx(context, 39));
            span = new SpannableString(originalText);
            // The color span starts at 4 + 4 - 1 = 7, inside the "mjia" placeholder at 5..9 in
            // "icon mjia name", so the image hides those characters and the visible effect reaches
            // from the space through the end of the name.
            span.setSpan(new ForegroundColorSpan(levelColor(level)), "icon".length() + "mjia".length() - 1, prefixedName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            BitmapDrawable iconDrawable = new BitmapDrawable(bmpUserIcon);
            BitmapDrawable mjiaDrawable = new BitmapDrawable(bmpMjia);
            iconDrawable.setBounds(0, -shiftBcIcon, bmpUserIcon.getWidth(), bmpUserIcon.getHeight() - shiftBcIcon);
            mjiaDrawable.setBounds(0, -shiftMjia, DensityUtil.dipToPx(context, 14), DensityUtil.dipToPx(context, 15) - shiftMjia);
            // indexOf finds the placeholder words themselves, because they come before the name
            // and message in originalText.
            span.setSpan(new VerticalImageSpan(iconDrawable), originalText.indexOf("icon"), originalText.indexOf("icon") + "icon".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new VerticalImageSpan(mjiaDrawable), originalText.indexOf("mjia"), originalText.indexOf("mjia") + "mjia".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (bmpMjia == null && bitmapIcon != null) {
            prefixedName = "icon " + name;
            String originalText = prefixedName + "：" + str;
            Bitmap bmpUserIcon = MyUtils.scaleBitmap(bitmapIcon, DensityUtil.dipToPx(context, 18), DensityUtil.dipToPx(context, 39));
            span = new SpannableString(originalText);
            // The start 4 - 1 = 3 falls inside the "icon" placeholder at 0..4, so the color shows
            // from the following space through the name.
            span.setSpan(new ForegroundColorSpan(levelColor(level)), "icon".length() - 1, prefixedName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            BitmapDrawable iconDrawable = new BitmapDrawable(bmpUserIcon);
            iconDrawable.setBounds(0, -shiftBcIcon, bmpUserIcon.getWidth(), bmpUserIcon.getHeight() - shiftBcIcon);
            span.setSpan(new VerticalImageSpan(iconDrawable), originalText.indexOf("icon"), originalText.indexOf("icon") + "icon".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (bmpMjia != null && bitmapIcon == null) {
            prefixedName = "mjia " + name;
            String originalText = prefixedName + "：" + str;
            span = new SpannableString(originalText);
            // In this branch the prefix is "mjia ", and the start 3 again falls inside the
            // four-letter placeholder at 0..4.
            span.setSpan(new ForegroundColorSpan(levelColor(level)), "icon".length() - 1, prefixedName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            BitmapDrawable mjiaDrawable = new BitmapDrawable(bmpMjia);
            mjiaDrawable.setBounds(0, -shiftMjia, DensityUtil.dipToPx(context, 14), DensityUtil.dipToPx(context, 15) - shiftMjia);
            span.setSpan(new VerticalImageSpan(mjiaDrawable), originalText.indexOf("mjia"), originalText.indexOf("mjia") + "mjia".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // Without a badge bitmap no placeholders are added and the name keeps the default text
            // color.
            prefixedName = name;
            String originalText = prefixedName + "：" + str;
            span = new SpannableString(originalText);
        }

        // The scan covers the whole composed string, name included, so a bracketed token or '@'
        // inside the name is matched too, and offsets line up with span.
        List<EmojiPositionItem> itemList = findEmojiItems(prefixedName + "：" + str);

        for (EmojiPositionItem item : itemList) {

            if (item.getPrefixType() == 4) {
                String content = item.getContent();
                if (content == null || content.equals("")) {
                    continue;
                }

                Integer resId = emojiMap.get(content);
                if (resId == null) {
                    continue;
                }

                Drawable drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) (getTextSize() * 1.2), (int) (getTextSize() * 1.2));
                    span.setSpan(new VerticalImageSpan(drawable), item.getStart(), item.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // This path uses a different fallback RGB color from setEmojiClickText.
                    span.setSpan(new ForegroundColorSpan(Color.rgb(113, 230, 255)), item.getStart(), item.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else if (item.getPrefixType() == 1) {
            }
        }

        setText(span);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Like setEmojiBitmapText but with a fixed broadcast drawable first and the name always white;
     * bmp is shown only when bitmap is also non-null.
     */
    public void setBroadcastEmojiBitmapText(String name, String str, Bitmap bitmap, Bitmap bmp) {
        currentText = str;
        if (emojiMap == null || emojiMap.isEmpty()) {
            emojiMap = EmojiUtils.getEmojiMap();
        }

        Spannable span;
        String prefixedName = "";
        if (bitmap != null) {
            if (bmp == null) {
                prefixedName = "bc icon " + name;
                String originalText = prefixedName + "：" + str;
                Drawable broadCastDrawable = context.getResources().getDrawable(R.drawable.img_kroom_broadcast);
                Bitmap bitmapIcon = MyUtils.scaleBitmap(bitmap, DensityUtil.dipToPx(context, 18), DensityUtil.dipToPx(context, 39));
                span = new SpannableString(originalText);
                // The start 2 + 4 - 1 = 5 falls inside the "icon" placeholder at 3..7 of "bc icon
                // name".
                span.setSpan(new ForegroundColorSpan(Color.WHITE), "bc".length() + "icon".length() - 1, prefixedName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                BitmapDrawable iconDrawable = new BitmapDrawable(bitmapIcon);

                int shiftBcIcon = DensityUtil.dipToPx(context, 2);
                broadCastDrawable.setBounds(0, -shiftBcIcon, DensityUtil.dipToPx(context, 16), DensityUtil.dipToPx(context, 15) - shiftBcIcon);
                iconDrawable.setBounds(0, -shiftBcIcon, bitmapIcon.getWidth(), bitmapIcon.getHeight() - shiftBcIcon);

                span.setSpan(new VerticalImageSpan(broadCastDrawable), originalText.indexOf("bc"), originalText.indexOf("bc") + "bc".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new VerticalImageSpan(iconDrawable), originalText.indexOf("icon"), originalText.indexOf("icon") + "icon".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                prefixedName = "bc icon mj " + name;
                String originalText = prefixedName + "：" + str;
                Drawable broadCastDrawable = context.getResources().getDrawable(R.drawable.img_kroom_broadcast);
                Bitmap bitmapIcon = MyUtils.scaleBitmap(bitmap, DensityUtil.dipToPx(context, 18), DensityUtil.dipToPx(context, 39));
                span = new SpannableString(originalText);
                // The start 2 + 4 + 2 - 1 = 7 is the space before the "mj" placeholder at 8..10,
                // so the white color reaches from there through the name.
                span.setSpan(new ForegroundColorSpan(Color.WHITE), "bc".length() + "icon".length() + "mj".length() - 1, prefixedName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                BitmapDrawable iconDrawable = new BitmapDrawable(bitmapIcon);
                BitmapDrawable mjDrawable = new BitmapDrawable(bmp);

                int shiftBcIcon = DensityUtil.dipToPx(context, 2);
                int shiftMjia = DensityUtil.dipToPx(context, 5);
                broadCastDrawable.setBounds(0, -shiftBcIcon, DensityUtil.dipToPx(context, 16), DensityUtil.dipToPx(context, 15) - shiftBcIcon);
                iconDrawable.setBounds(0, -shiftBcIcon, bitmapIcon.getWidth(), bitmapIcon.getHeight() - shiftBcIcon);
                mjDrawable.setBounds(0, -shiftMjia, DensityUtil.dipToPx(context, 14), DensityUtil.dipToPx(context, 15) - shiftMjia);

                span.setSpan(new VerticalImageSpan(broadCastDrawable), originalText.indexOf("bc"), originalText.indexOf("bc") + "bc".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new VerticalImageSpan(iconDrawable), originalText.indexOf("icon"), originalText.indexOf("icon") + "icon".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // indexOf("mj") finds the placeholder at 8, since "bc icon " contains no earlier
                // "mj".
                span.setSpan(new VerticalImageSpan(mjDrawable), originalText.indexOf("mj"), originalText.indexOf("mj") + "mj".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            prefixedName = name;
            String originalText = prefixedName + "：" + str;
            span = new SpannableString(originalText);
        }

        List<EmojiPositionItem> itemList = findEmojiItems(prefixedName + "：" + str);

        for (EmojiPositionItem item : itemList) {
            if (item.getPrefixType() == 4) {
                String content = item.getContent();
                if (content == null || content.equals("")) {
                    continue;
                }

                Integer resId = emojiMap.get(content);
                if (resId == null) {
                    continue;
                }

                Drawable drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) (getTextSize() * 1.2), (int) (getTextSize() * 1.2));
                    span.setSpan(new VerticalImageSpan(drawable), item.getStart(), item.getEnd(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(new ForegroundColorSpan(Color.rgb(113, 230, 255)), item.getStart(), item.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else if (item.getPrefixType() == 1) {
            }
        }

        setText(span);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 名字前带小图标的文字显示，名字与内容直接相连，内容中的小表情显示为图片。
     */

    public void setEmojiBitmapTextEx(String name, String str, Bitmap bitmap) {
        currentText = str;
        if (emojiMap == null || emojiMap.isEmpty()) {
            emojiMap = EmojiUtils.getEmojiMap();
        }
        Spannable span;
        String prefixedName = "";
        if (bitmap != null) {
            prefixedName = "icon " + name;
            String originalText = prefixedName + str;
            Bitmap bitmapIcon = MyUtils.scaleBitmap(bitmap, DensityUtil.dipToPx(context, 18), DensityUtil.dipToPx(context, 39));
            span = new SpannableString(originalText);
            BitmapDrawable iconDrawable = new BitmapDrawable(bitmapIcon);
            // Unlike the other bitmap setters, the icon bounds here are not shifted up.
            iconDrawable.setBounds(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
            span.setSpan(new VerticalImageSpan(iconDrawable), originalText.indexOf("icon"), originalText.indexOf("icon") + "icon".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            prefixedName = name;
            String originalText = prefixedName + str;
            span = new SpannableString(originalText);
        }

        // No colon is inserted, so these offsets must be taken on prefixedName + str exactly as
        // the span was built.
        List<EmojiPositionItem> itemList = findEmojiItems(prefixedName + str);

        for (EmojiPositionItem item : itemList) {

            if (item.getPrefixType() == 4) {
                String content = item.getContent();
                if (content == null || content.equals("")) {
                    continue;
                }

                Integer resId = emojiMap.get(content);
                if (resId == null) {
                    continue;
                }

                Drawable drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {

                    drawable.setBounds(0, 0, (int) (getTextSize() * 1.2), (int) (getTextSize() * 1.2));
                    span.setSpan(new VerticalImageSpan(drawable), item.getStart(), item.getEnd(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(new ForegroundColorSpan(Color.rgb(113, 230, 255)), item.getStart(), item.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else if (item.getPrefixType() == 1) {
            }
        }

        setText(span);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Parses a comma-separated id list. Parts are trimmed, so "1, 2" gives [1, 2]; a single id is
     * not trimmed, and any non-numeric part makes Long.parseLong throw NumberFormatException. Null
     * or empty input gives an empty list.
     */
    private List<Long> parseIds(String yyids) {
        List<Long> longs = new ArrayList<>();
        if (yyids == null || yyids.equals("")) {
            return longs;
        }

        if (yyids.contains(",")) {
            String[] _ids = yyids.split(",");
            if (_ids == null) return longs;
            for (int i = 0; i < _ids.length; i++) {
                longs.add(Long.parseLong(_ids[i].trim()));
            }
        } else {
            longs.add(Long.parseLong(yyids));
        }
        return longs;
    }

    public String getEmojiText() {
        return currentText;
    }

    public void setEmojiText(String yyname, String str) {
        // htmlEncode escapes markup characters in the name, so they show as text rather than being
        // parsed by fromHtml.
        String head = "<font color='#FF6600'>" + TextUtils.htmlEncode(yyname) + "</font>";
        String newStr = EmojiUtils.toHtml(str);
        setText(Html.fromHtml(head + newStr, imageGetter, null));
    }

    public void setColorText(List<String> strList) {
        StringBuilder builder = new StringBuilder();
        for (String str : strList) {
            // Entries that already contain a font tag are passed through as raw HTML; all others
            // go through toHtml first.
            if (!str.contains("<font color")) {
                builder.append(EmojiUtils.toHtml(str));
            } else {
                builder.append(str);
            }
        }
        setText(Html.fromHtml(builder.toString(), imageGetter, null));
    }

    public void setEmojiText(String[] strArray) {

        int length = strArray.length;
        // The layout holds four parts: parts 0 and 2 are wrapped in the fixed grey font tag, and
        // parts 1 and 3 follow without styling.
        String[] resArry = new String[4];
        for (int i = 0; i < length; i++) {
            resArry[i] = EmojiUtils.toHtml(strArray[i]);
        }

        setText(Html.fromHtml("<font color='#444444'>" + resArry[0] + "</font>" +
                resArry[1] + "<font color='#444444'>" + resArry[2] + "</font>" + resArry[3], imageGetter, null));
    }

    /**
     * The "</font>" closes a tag that head or head2 must open. Image tags from toHtml are resolved
     * through imageGetter.
     */
    public void setEmojiText(String head, String content, String head2, String tail) {
        String emojiContent = EmojiUtils.toHtml(content);
        setText(Html.fromHtml(head + head2 + emojiContent + "</font>" + tail, imageGetter, null));
    }

    /**
     * Resolves an image tag's source as a drawable resource name in the app package. An unknown
     * name yields identifier 0, for which getDrawable throws Resources.NotFoundException.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            int rid = getResources().getIdentifier(source, "drawable", context.getPackageName());
            drawable = getResources().getDrawable(rid);
            drawable.setBounds(0, 0, (int) (getTextSize() * 1.2), (int) (getTextSize() * 1.2));
            return drawable;
        }
    };

    /**
     * Matches only http short links on t.cn followed by word characters.
     */
    private static final String REGEX_URL = "http://t\\.cn/\\w+";
    /**
     * The lazy group makes "[a][b]" two matches rather than one spanning both.
     */
    private static final String REGEX_EMOTION = "\\[(.*?)\\]";
    private static final String REGEX_AT = "@[^\\s:：《]+([\\s:：《]|$)";
    private static final String REGEX_TOPIC = "#(.+?)#";

    public static List<EmojiPositionItem> findEmojiItems(String str) {
        // Alternatives are tried in this order at each position, so at a given index a mention is
        // preferred over a topic, link or emotion.
        String exp = REGEX_AT + "|" + REGEX_TOPIC + "|" + REGEX_URL + "|" + REGEX_EMOTION;
        Pattern pattern = Pattern.compile(exp);
        Matcher matcher = pattern.matcher(str);
        boolean flag = matcher.find();

        List<EmojiPositionItem> matchItemList = new ArrayList<>();
        while (flag) {
            int start = matcher.start();
            int end = matcher.end();
            String content = matcher.group();
            EmojiPositionItem positionItem = new EmojiPositionItem(start, end, content, str.length());
            matchItemList.add(positionItem);
            // The search restarts one character before the previous end, so consecutive matches
            // may share a character: "#a#b#" gives "#a#" at 0..3 and "#b#" at 2..5. Every
            // alternative is at least two characters long, so end - 1 is past start and the loop
            // always advances.
            flag = matcher.find(end - 1);// 重新定位
        }
        return matchItemList;
    }


}
