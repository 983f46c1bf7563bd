/*
 * Static helpers for showing user fields in views and merging fresh profile data into the
 * logged-in user. letSexShow and letAgeShow share sexLevel, so a sex value gets the same drawable
 * level on the icon and on the age badge. formatSkillPrice builds price text, formatSkillPrice2
 * forwards to it, and updateUserInfo copies profile fields onto the existing user object.
 */
package cn.welvonia.domain.util;

import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.domain.UserDomain;

/**
 * 用户信息的显示与合并。
 * 性别图标和年龄背景用 level 区分: 1 男, 2 女(布局里的 level-list 决定图片)。
 */
public class UserDomainUtil {
    public static final int SEX_MAN = 1;

    /**
     * Only exactly 1 maps to level 1; 2, 0, negative values and any other value all map to level
     * 2.
     */
    private static int sexLevel(int sex) {
        return sex == SEX_MAN ? 1 : 2;
    }

    public static void letSexShow(int sex, ImageView sexView) {
        sexView.setImageLevel(sexLevel(sex));
    }

    public static void letAgeShow(int sex, int age, TextView ageView) {
        ageView.setText(String.valueOf(age));
        // A TextView without a background has nothing to set a level on, so the text is still
        // shown and the level step is skipped.
        if (ageView.getBackground() != null) {
            ageView.getBackground().setLevel(sexLevel(sex));
        }
    }

    /**
     * 技能价格, 例: 价格 10, 类型 2(按分钟), 30 分钟 → "10K币/30分钟"; 类型 0 按首, 1 按次
     */
    public static String formatSkillPrice(long price, int priceType, long priceTypeNum) {
        // String concatenation of a long, so price 0 gives "0K币/" and -5 gives "-5K币/"; no range
        // check is made.
        String ret = price + "K币/";
        // A priceType with no case, such as 3, falls through the switch untouched, so the result
        // is just the price prefix.
        switch (priceType) {
            case 0:
                ret = ret + "首";
                break;
            case 1:
                ret = ret + "次";
                break;
            case 2:
                ret = ret + priceTypeNum + "分钟";
                break;
        }
        return ret;
    }

    /**
     * 列表卡片上的价格, 与 formatSkillPrice 相同
     */
    public static String formatSkillPrice2(long price, int priceType, long priceTypeNum) {
        // Output always equals formatSkillPrice for the same arguments, so both stay in step when
        // that method changes.
        return formatSkillPrice(price, priceType, priceTypeNum);
    }

    public static String vipNameOfVipLevel(int vipLevel) {
        // No range check: 0 gives "VIP0" and -1 gives "VIP-1".
        return "VIP" + vipLevel;
    }

    /**
     * 把服务器返回的资料合并进登录用户: 资料字段取新值, 登录信息(ssId、accId、用户名、token、loginKey)保留原值。
     * 登录用户为空时返回新资料。
     */
    public static UserDomain updateUserInfo(UserDomain user, UserDomain data) {
        // When both are null this returns null, so callers must handle a null result.
        if (user == null) {
            return data;
        }
        if (data == null) {
            return user;
        }
        // The fields are written onto user itself, which is then returned. Any other holder of
        // that same reference sees the new values, and fields not copied below keep their old
        // values.
        user.setNickname(data.getNickname());
        user.setProfilePath(data.getProfilePath());
        user.setBgPath(data.getBgPath());
        user.setSex(data.getSex());
        user.setAge(data.getAge());
        user.setBirthday(data.getBirthday());
        user.setInfo(data.getInfo());
        user.setAudioInfo(data.getAudioInfo());
        user.setAudioDuration(data.getAudioDuration());
        user.setMobile(data.getMobile());
        user.setMobileExists(data.getMobileExists());
        user.setViewMobile(data.getViewMobile());
        user.setUserPhotoState(data.getUserPhotoState());
        user.setInfoComplete(data.getInfoComplete());
        user.setSkillNum(data.getSkillNum());
        user.setOfficialMark(data.getOfficialMark());
        user.setFollowNum(data.getFollowNum());
        user.setFansNum(data.getFansNum());
        user.setFrozen(data.getFrozen());
        user.setVip(data.getVip());
        user.setVipIsValid(data.getVipIsValid());
        user.setVipIcoUrl(data.getVipIcoUrl());
        user.setVipIcoUrl2(data.getVipIcoUrl2());
        return user;
    }
}
