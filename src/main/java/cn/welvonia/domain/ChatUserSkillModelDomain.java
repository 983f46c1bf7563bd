/*
 * Describes one user's skill listing for orders: skill id, type, media and review state, its
 * pricing, the provider's profile and VIP display data, and order, comment and online statistics.
 * Pricing spreads over price, skillPrice, priceType and priceTypeNum, with priceType meant to hold
 * one of the three PRICE_TYPE_ constants. It is a mutable Serializable bean whose accessors store
 * and return values as given, including the three List fields, which are kept by reference.
 * skillTypeIcoUrl and roId, declared near the end, follow the same pattern.
 */
package cn.welvonia.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 用户技能信息Domain
 */

public class ChatUserSkillModelDomain implements Serializable {
    /**
     * 按首
     */
    public static final int PRICE_TYPE_SONG = 0;
    /**
     * 按月
     */
    public static final int PRICE_TYPE_TIME = 1;
    /**
     * 按分钟
     */
    public static final int PRICE_TYPE_MINUTE = 2;

    /**
     * 技能id
     */
    private int skillId;

    private String skillDes;
    /**
     * 用户id
     */
    private long ssId;

    /**
     * 用户名
     */
    private String username;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户头像路径
     */
    private String profilePath;

    /**
     * 用户性别 0男，1女
     */
    private int sex;

    /**
     * 用户年龄
     */
    private int age;

    /**
     * 用户技能类型id
     */
    private int skillTypeId;

    /**
     * 用户的标签
     */
    private String skillTypeName;

    /**
     * 技能封面全路径
     */
    private String skillCoverFull;

    /**
     * 技能封面url
     */
    private String skillCover;

    /**
     * 技能音频url
     */
    private String audioUrl;

    /**
     * 技能视频url
     */
    private String videoUrl;

    /**
     * 技能状态 0：下架 1：上架 2：审核中 3：审核失败 4：审核通过 -1：未删除
     */
    private int state;

    /**
     * 接单数
     */
    private long orderNum;

    /**
     * 技能评分
     */
    private float skillScore;

    /**
     * 技能原价
     */
    private String skillPrice;

    /**
     * 服务价格
     */
    private long price;

    /**
     * 服务时间
     */
    private long serviceNum;
    /**
     * 服务开始时间
     */
    private long serviceStartTime;

    /**
     * 技能标签
     */
    private List<String> skillTags;

    /**
     * 歌曲风格
     */
    private List<String> musicTags;

    /**
     * 价格类型（0：按首 1：按月 2:按分钟
     */
    private int priceType;

    /**
     * 单价对应的时间对应的数量
     */
    private long priceTypeNum;

    /**
     * 0:离线1在线
     */
    private int onlineSate;

    /**
     * 开播时间
     */
    private long onlineMinute;

    /**
     * 音频时长(毫秒)
     */
    private int audioDuration;

    /**
     * 是否被邀请
     */
    private boolean checked;

    /**
     * 接单
     */
    private String accId;

    /**
     * 点评数
     */
    private long commentNum;

    /**
     * 等级
     */
    private int level;

    /**
     * vip等级 0,1,2,3,4.....
     */
    private long vip;

    /**
     * vip等级对应的昵称
     */
    private String vipName;

    /**
     * vip等级对应的icorul
     */
    private String vipIcoUrl;

    /**
     * vip等级对应icourl2 个人主页的标志
     */
    private String vipIcoUrl2;

    /**
     * vip等级是否有效 0有效,1过期
     */
    private long vipIsValid;

    /**
     * Held by reference: setDropDownList keeps the caller's list and getDropDownList hands back
     * that same object, so edits on either side show up in this bean.
     */
    private List<String> dropDownList;

    public String getSkillDes() {
        return skillDes;
    }

    public void setSkillDes(String skillDes) {
        this.skillDes = skillDes;
    }

    public List<String> getDropDownList() {
        return dropDownList;
    }

    public void setDropDownList(List<String> dropDownList) {
        this.dropDownList = dropDownList;
    }

    public int getSkillId() {
        return skillId;
    }

    public void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSkillTypeId() {
        return skillTypeId;
    }

    public void setSkillTypeId(int skillTypeId) {
        this.skillTypeId = skillTypeId;
    }

    public String getSkillTypeName() {
        return skillTypeName;
    }

    public void setSkillTypeName(String skillTypeName) {
        this.skillTypeName = skillTypeName;
    }

    /**
     * Two cover fields exist, skillCover as url and skillCoverFull as full path per their notes;
     * this class never builds one from the other, so both must be set.
     */
    public String getSkillCoverFull() {
        return skillCoverFull;
    }

    public void setSkillCoverFull(String skillCoverFull) {
        this.skillCoverFull = skillCoverFull;
    }

    public String getSkillCover() {
        return skillCover;
    }

    public void setSkillCover(String skillCover) {
        this.skillCover = skillCover;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * State codes run from -1 to 4 per the legend; the int starts at 0, which the legend lists as
     * taken down, so a skill whose state was never set reads as off the shelf.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * float score, so 4.8 is stored approximately and exact equality checks can fail; 0.0 when no
     * score was set.
     */
    public float getSkillScore() {
        return skillScore;
    }

    public void setSkillScore(float skillScore) {
        this.skillScore = skillScore;
    }

    /**
     * Original price kept as text, while the service price from getPrice is a long; nothing here
     * converts between them or keeps them in step.
     */
    public String getSkillPrice() {
        return skillPrice;
    }

    public void setSkillPrice(String skillPrice) {
        this.skillPrice = skillPrice;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * Same by-reference handling as dropDownList; the list is null until set, so callers iterating
     * it must check first.
     */
    public List<String> getSkillTags() {
        return skillTags;
    }

    public void setSkillTags(List<String> skillTags) {
        this.skillTags = skillTags;
    }

    public List<String> getMusicTags() {
        return musicTags;
    }

    public void setMusicTags(List<String> musicTags) {
        this.musicTags = musicTags;
    }

    /**
     * Meant to hold PRICE_TYPE_SONG 0, PRICE_TYPE_TIME 1 or PRICE_TYPE_MINUTE 2; the setter
     * accepts any int, and the default 0 reads as per-song pricing.
     */
    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    /**
     * Quantity that the price covers under priceType; for example priceType PRICE_TYPE_MINUTE with
     * priceTypeNum 30 reads, per the legends, as the price for 30 minutes.
     */
    public long getPriceTypeNum() {
        return priceTypeNum;
    }

    public void setPriceTypeNum(long priceTypeNum) {
        this.priceTypeNum = priceTypeNum;
    }

    /**
     * 0 offline and 1 online per the legend; default 0, so a listing built without it reads
     * offline.
     */
    public int getOnlineSate() {
        return onlineSate;
    }

    public void setOnlineSate(int onlineSate) {
        this.onlineSate = onlineSate;
    }

    public long getOnlineMinute() {
        return onlineMinute;
    }

    public void setOnlineMinute(long onlineMinute) {
        this.onlineMinute = onlineMinute;
    }

    /**
     * Milliseconds in an int, so a 3-minute clip is 180000 and seconds are audioDuration / 1000;
     * an int holds up to about 24 days.
     */
    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public long getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(long serviceNum) {
        this.serviceNum = serviceNum;
    }

    public long getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(long commentNum) {
        this.commentNum = commentNum;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getVip() {
        return vip;
    }

    public void setVip(long vip) {
        this.vip = vip;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getVipIcoUrl() {
        return vipIcoUrl;
    }

    public void setVipIcoUrl(String vipIcoUrl) {
        this.vipIcoUrl = vipIcoUrl;
    }

    public String getVipIcoUrl2() {
        return vipIcoUrl2;
    }

    public void setVipIcoUrl2(String vipIcoUrl2) {
        this.vipIcoUrl2 = vipIcoUrl2;
    }

    /**
     * 0 valid and 1 expired per the legend, so an unset value reads as valid.
     */
    public long getVipIsValid() {
        return vipIsValid;
    }

    public void setVipIsValid(long vipIsValid) {
        this.vipIsValid = vipIsValid;
    }

    public long getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(long serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    private String skillTypeIcoUrl;

    public String getSkillTypeIcoUrl() {
        return skillTypeIcoUrl;
    }

    public void setSkillTypeIcoUrl(String skillTypeIcoUrl) {
        this.skillTypeIcoUrl = skillTypeIcoUrl;
    }
    /**
     * 接收接单信息的roId
     * */
    private long roId;

    public long getRoId() {
        return roId;
    }

    public void setRoId(long roId) {
        this.roId = roId;
    }
}
