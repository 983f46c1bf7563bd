/*
 * Holds the request addresses the client uses to reach its backend. Two base values are read from
 * configuration, and nearly every other constant is one of them joined to a fixed path, many with
 * String.format placeholders that callers fill in before sending a request. Nothing here sends a
 * request or changes after class initialization: the first access to any member, including the
 * static album method, reads the configuration once and builds every string in declaration order.
 * Constants with %s or %d must be passed through String.format with arguments in placeholder
 * order. Constants without placeholders can be used as they are.
 */
package cn.welvonia.url;

import com.config.app.core.ConfigManager;

/**
 * HTTP URL
 * 
 */
public class HttpURL {
	/*
	 * 接口
	 */
	public static final String apiBaseUrl = ConfigManager.getConfiguration().getString(
			"api.base.url");
	/**
	 * Both base values come from ConfigManager when the class is first initialized, so a changed
	 * setting is seen only by a new process. If that call throws, the first access fails with
	 * ExceptionInInitializerError and later accesses fail with NoClassDefFoundError. This second
	 * base serves only the payment servlet addresses below: the RSATrade query template, filled as
	 * String.format(rsaTradeUrl, productId, ssId, orderStyle, totalFee) with two integral and two
	 * %s arguments, and the WeiXinUnifiedOrder address, which has no placeholders.
	 */
	public static final String alipayBaseUrl = ConfigManager.getConfiguration().getString(
			"alipay.base.url");

	/**
	 * The one %s takes any object and inserts its toString value. With a base value B,
	 * String.format(saveUserExtInfoUrl, "42") yields B +
	 * "/api/sheng/account/save/user/ext/info/42/jform". A base that ends in a slash produces a
	 * double slash, because nothing trims it.
	 */
	public static final String saveUserExtInfoUrl = apiBaseUrl + "/api/sheng/account/save/user/ext/info/%s/jform";
	/**
	 * This has no placeholder and is used as is. If it is still passed to String.format, any extra
	 * arguments are ignored, but a literal percent sign added to such a path later would have to
	 * be written as %% or formatting would fail.
	 */
	public static final String badWordListUrl = apiBaseUrl + "/api/sheng/word/list/bad/word/jform";
	public static final String bannerListUrl = apiBaseUrl + "/api/sheng/show/get/banner/list/jform";
	/**
	 * HttpURL.apiBaseUrl and apiBaseUrl name the same field. The qualified form compiles even
	 * above the base declaration, where it would read the uninitialized null and produce
	 * "null/api/...". Constants must therefore stay below the two base fields. Both %d need
	 * integral arguments in order, for example 2 and 20 give ".../search/users/2/20/jform".
	 */
	public static final String searchUsersUrl = HttpURL.apiBaseUrl + "/api/sheng/account/search/users/%d/%d/jform";
	/* 点歌: 曲库搜索与原唱榜 */
	public static final String searchSongsUrl = HttpURL.apiBaseUrl + "/api/sheng/song/search/songs/%d/%d/jform";
	/**
	 * This has no placeholders, so the list request carries its parameters outside the path.
	 */
	public static final String originalRecordListUrl = HttpURL.apiBaseUrl + "/api/sheng/song/get/original/record/list/jform";

	/* 登录 */
	public static final String loginUrl = HttpURL.apiBaseUrl + "/api/sheng/login/jform";
	/**
	 * The %s token is inserted as given. A null argument becomes the text "null", giving
	 * ".../login/logout/null/jform" rather than an exception.
	 */
	public static final String logoutUrl = HttpURL.apiBaseUrl + "/api/sheng/login/logout/%s/jform";
	public static final String thirdPartyLoginUrl = HttpURL.apiBaseUrl + "/api/sheng/login/third/party/login/jform";
	public static final String getSmsCodeUrl = HttpURL.apiBaseUrl + "/api/sheng/account/get/sms/code/jform";
	public static final String phoneRegisterUrl = HttpURL.apiBaseUrl + "/api/sheng/account/phone/register/jform";
	public static final String bindPhoneUrl = HttpURL.apiBaseUrl + "/api/sheng/account/bind/phone/%s/jform";
	public static final String resetMobileUrl = HttpURL.apiBaseUrl + "/api/sheng/account/reset/mobile/%s/jform";
	public static final String forgetPasswordUrl = HttpURL.apiBaseUrl + "/api/sheng/account/forget/password/jform";
	public static final String editPasswordUrl = HttpURL.apiBaseUrl + "/api/sheng/account/edit/password/%s/jform";
	/**
	 * This path ends in "json" rather than "jform". The suffix is part of the address and must be
	 * kept exactly as written, as with the other json-ending entries below.
	 */
	public static final String refreshNeteaseTokenUrl = HttpURL.apiBaseUrl + "/api/sheng/account/refresh/netease/token/%s/json";

	/* 用户账户 */
	public static final String accountInfoUrl = HttpURL.apiBaseUrl + "/api/sheng/account/info/%d/jform";
	/**
	 * editInfo2Url and editInfo3Url reach different paths, edit2 and edit3, each with one %s
	 * segment. Callers pick one by path, not by parameters.
	 */
	public static final String editInfo2Url = HttpURL.apiBaseUrl + "/api/sheng/account/edit2/%s/jform";
	public static final String editInfo3Url = HttpURL.apiBaseUrl + "/api/sheng/account/edit3/%s/jform";
	public static final String getCoinUrl = HttpURL.apiBaseUrl + "/api/sheng/gift/getcoin/jform";
    public static final String systemMessageListUrl = apiBaseUrl + "/api/sheng/message/get/system/message/list/jform";

	/* 我的 */
	public static final String orderRevenueUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/order/revenue/%s/%s/%s/jform";
	/**
	 * This follows the same three-segment %s layout as the other profit queries in this group.
	 * Each argument's toString value is inserted unchanged.
	 */
	public static final String rewardGainsUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/reward/gains/%s/%s/%s/jform";
	public static final String sendGiftProfitUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/send/gift/%s/%s/%s/jform";
	public static final String myBalanceDetailUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/my/balance/detail/%s/%s/%s/jform";
	public static final String myDiamondDetailUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/my/diamond/detail/%s/%s/%s/jform";
	public static final String saveBankCardUrl = HttpURL.apiBaseUrl + "/api/sheng/account/save/user/bank/card/jform";
	public static final String bankListUrl = HttpURL.apiBaseUrl + "/api/sheng/account/get/bank/list/jform";
	public static final String bankCardUrl = HttpURL.apiBaseUrl + "/api/sheng/account/get/bank/card/%s/jform";
	/**
	 * Binding and reading the Zhifubao account use separate paths, bind and get, each keyed by one
	 * %s segment.
	 */
	public static final String bindZhifubaoUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/bind/zhifubao/%s/jform";
	public static final String getZhifubaoUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/get/zhifubao/%s/jform";
	public static final String getSurplusUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/get/surplus/%s/jform";
	/**
	 * One %s segment. The amount and other details are not part of this path.
	 */
	public static final String withdrawMoneyUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/withdrawmoney/%s/jform";
	public static final String commodityConversionUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/get/commodity/conversion/jform";
	public static final String rmbCharmUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/rmb/charm/jform";
	public static final String accountWithdrawUrl = HttpURL.apiBaseUrl + "/api/sheng/profit/get/account/withdraw/jform";

	/* 实名认证 */
	public static final String userIdAuthUrl = HttpURL.apiBaseUrl + "/api/sheng/account/get/userid/auth/jform";

	/* 心跳 */
	public static final String heartBeatUrl = HttpURL.apiBaseUrl + "/api/sheng/account/heart/beat/%s/jform";

	/**
	 * This entry has no placeholder. The doubled space before the path does not change the
	 * resulting string.
	 */
	public static final String requestIdCheckUrl = HttpURL.apiBaseUrl +  "/api/sheng/account/requestidcheck/jform";

	/* 意见反馈 */
	public static final String opinionUrl = HttpURL.apiBaseUrl + "/api/sheng/complaint/opinion/%s/jform";

	/* 我的相册 */
	public static final String insertPhotoAlbumUrl = HttpURL.apiBaseUrl + "/api/sheng/photo/insert/photo/album/%s/jform";
	public static final String deletePhotoUrl = HttpURL.apiBaseUrl + "/api/sheng/photo/delete/photo/%s/jform";
	/**
	 * Format as %s then two %d, for example String.format(photoListUrl, "u1", 1, 20) gives
	 * ".../get/photo/list/u1/1/20/jform". Passing the page numbers as strings throws
	 * IllegalFormatConversionException.
	 */
	public static final String photoListUrl = HttpURL.apiBaseUrl + "/api/sheng/photo/get/photo/list/%s/%d/%d/jform";

	/* 申请代理 */
	public static final String applyCreateRoomUrl = HttpURL.apiBaseUrl + "/api/sheng/room/agent/applyCreateRoom/%s/jform";

	/* 房间列表 */
	public static final String officialRoomListUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/official/room/list/jform";
	public static final String recommendRoomV2Url = HttpURL.apiBaseUrl + "/api/sheng/recommend/get/recommend/room/v2/jform";
	/**
	 * All three placeholders are %d and need Integer, Long or another integral type. Fewer than
	 * three arguments throws MissingFormatArgumentException when formatted.
	 */
	public static final String collectRoomListUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/collect/room/list/%d/%d/%d/jform";
	public static final String personalRecommendRoom3Url = apiBaseUrl + "/api/sheng/recommend/get/personal/recommend/room3/jform";
	public static final String myManageRoomListUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/my/manage/room/list/jform";

	/* 加入房间 */
	public static final String currentRoomUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/user/current/room/jform";
	public static final String createRoomUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/create/room/jform";
	public static final String getRoomUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/room/jform";
	public static final String getRoomNewUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/room/new/jform";
	public static final String belongMeRoomUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/belong/me/room/jform";
	public static final String roomBannersUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/is/create/room/jform";
	public static final String updateRoom4Url = HttpURL.apiBaseUrl + "/api/sheng/chat/update/room4/jform";
	/**
	 * Format as one %s and two %d, and keep the json suffix.
	 */
	public static final String roomOnlineUsersUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/room/online/user/%s/%d/%d/json";

	/* 用户 */
	public static final String bsmUsersUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/bsm/users/jform";
	public static final String searchChatUsersUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/search/users/jform";

	/* 房间 */
	public static final String updateRoomImageUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/update/room/image/jform";
	public static final String callSurplusPushUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/call/surplus/push/jform";
	public static final String chatBroadcastUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/chat/broadcast/jform";
	public static final String setRoomAdminUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/set/room/admin/jform";
	public static final String offRoomControlUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/off/room/control/jform";
	public static final String onRoomControlUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/on/room/control/jform";
	public static final String setRoomTopicUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/set/room/topic/jform";
	public static final String updateRoomNoticeUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/update/room/notice/jform";

	/* 本地音乐 */
	public static final String addLocalMusicUrl = HttpURL.apiBaseUrl + "/api/sheng/music/add/local/music/jform";
	public static final String localMusicListUrl = HttpURL.apiBaseUrl + "/api/sheng/music/get/local/music/list/jform";
	public static final String topLocalMusicUrl = HttpURL.apiBaseUrl + "/api/sheng/music/top/local/music/jform";
	public static final String clearLocalMusicUrl = HttpURL.apiBaseUrl + "/api/sheng/music/clear/local/music/jform";

	/* 推荐音乐 */
	public static final String recommendMusicListUrl = HttpURL.apiBaseUrl + "/api/sheng/music/recommend/music/list/jform";


	/* 房间麦位 */
	public static final String kickMemberUrl = HttpURL.apiBaseUrl + "/api-sheng/api/sheng/chat/kickmember/jform";
	public static final String onMicrophoneRequestUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/on/microphone/request/jform";
	public static final String onMicrophoneRequest2Url = HttpURL.apiBaseUrl + "/api/sheng/chat/on/microphone/request2/jform";
	public static final String onMicrophoneRequest3Url = HttpURL.apiBaseUrl + "/api/sheng/chat/on/microphone/request3/jform";
	public static final String onMicrophoneUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/on/microphone/jform";
	public static final String onFreeMicrophoneUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/on/freemicrophone/jform";
	public static final String offMicrophoneUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/off/microphone/jform";
	/**
	 * The two microphone-list versions differ only in the list2 and list3 segment. Each takes one
	 * %s.
	 */
	public static final String microphoneList2Url = HttpURL.apiBaseUrl + "/api/sheng/chat/get/microphonelist2/%s/json";
	public static final String microphoneList3Url = HttpURL.apiBaseUrl + "/api/sheng/chat/get/microphonelist3/%s/json";
	public static final String microphoneRequestListUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/microphone/request/list/%s/json";
	public static final String microphoneRequestList2Url = HttpURL.apiBaseUrl + "/api/sheng/chat/get/microphone/request/list2/%s/json";
	public static final String deleteMicrophoneRequestUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/delete/microphone/request/jform";
	public static final String deleteMicrophoneRequest2Url = HttpURL.apiBaseUrl + "/api/sheng/chat/delete/microphone/request2/jform";
	public static final String lockMicrophoneUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/lock/microphone/id/jform";
	public static final String expenseTotalListUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/expense/total/list/jform";
	/**
	 * This takes one %s and ends in json, unlike the neighbouring ranking lists, which have no
	 * placeholders.
	 */
	public static final String expenseSumUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/expense/sum/%s/json";
	public static final String totalTopListUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/total/top/list/jform";
	public static final String totalTopMonthlyUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/get/total/top/monthly/jform";

	/**
	 * This path sits under the personal/expense module rather than chat, though it is grouped with
	 * the room microphone entries.
	 */
	public static final String personalExpenseTotalListUrl = HttpURL.apiBaseUrl + "/api/sheng/personal/expense/get/personal/expense/total/list/jform";
	/* 礼物 */
	public static final String chatroomGiftListUrl = HttpURL.apiBaseUrl + "/api/sheng/gift/get/chatroom/gift/list/jform";
	/**
	 * Though grouped under gifts, this path goes to the recommend module's all/room/tag endpoint.
	 */
	public static final String roomTagListUrl = apiBaseUrl + "/api/sheng/recommend/all/room/tag/jform";
	public static final String sendGiftUrl = HttpURL.apiBaseUrl + "/api/sheng/gift/send/gift/jform";
	public static final String comeAndOutRoomUrl = HttpURL.apiBaseUrl + "/api/sheng/chat/come/and/out/room/jform";

    public static final String abnormalMicrophoneUrl = apiBaseUrl + "/api/sheng/chat/abnormal/microphone/jform";
    public static final String updateRoomAfficheUrl = apiBaseUrl + "/api/sheng/chat/update/room/affiche/jform";
    /**
     * One %s segment, with the json suffix.
     */
    public static final String roomAdminUserUrl = apiBaseUrl + "/api/sheng/chat/room/admin/user/%s/json";
    public static final String addCollectRoomUrl = apiBaseUrl + "/api/sheng/chat/add/collect/room/jform";
    public static final String cancelCollectRoomUrl = apiBaseUrl + "/api/sheng/chat/cancel/collect/room/jform";
    /**
     * Format as %s, %d, %d, in that order. The first argument goes in as text, and the last two
     * must be integral.
     */
    public static final String roomCollectUserUrl = apiBaseUrl + "/api/sheng/chat/room/collect/user/%s/%d/%d/jform";


    /**
     * These child-room paths take no placeholders, so their parameters travel outside the URL.
     */
    public static final String openChildRoomNumUrl = apiBaseUrl + "/api/sheng/chat/open/child/room/num/jform";
    public static final String childRoomUrl = apiBaseUrl + "/api/sheng/chat/child/room/jform";
    public static final String openChildRoom2Url = apiBaseUrl + "/api/sheng/chat/open/child/room2/jform";
    public static final String myAcceptGiftUrl = apiBaseUrl + "/api/sheng/gift/get/my/accept/gift/jform";

    public static final String dynamicExpressionListUrl = apiBaseUrl + "/api/sheng/gift/get/dynamic/expression/list";
    public static final String dynamicExpressionList2Url = apiBaseUrl + "/api/sheng/gift/get/dynamic/expression/list2/jform";
	/**
	 * This builds the same text as activitySwitchShow2Url further down. Because the values come
	 * from runtime concatenation rather than compile-time constants, the two are separate String
	 * objects, so they must be compared with equals, not ==.
	 */
	public static final String activitySwitchShowUrl = apiBaseUrl + "/api/sheng/res/switch/activity/switch/show/jform";

    /* 交友 */
    public static final String handChatPhaseUrl = apiBaseUrl + "/api/sheng/chat/hand/chat/phase/jform";
    public static final String saveHeartbeatChooseUrl = apiBaseUrl + "/api/sheng/chat/save/heartbeat/choose/jform";
    public static final String pkChatPhaseUrl = apiBaseUrl + "/api/sheng/chat/pk/chat/phase/jform";
    public static final String goodVoicePhaseUrl = apiBaseUrl + "/api/sheng/chat/good/voice/phase/jform";
    public static final String saveGoodVoiceChooseUrl = apiBaseUrl + "/api/sheng/chat/save/good/voice/choose/jform";
    /**
     * Both 1v1 paths are fixed strings with no placeholders.
     */
    public static final String headdressUrl = apiBaseUrl + "/api/sheng/chat/get/1v1/headdress/jform";
    public static final String roomPairUrl = apiBaseUrl + "/api/sheng/chat/get/1v1/microphone/list/jform";

	/* 背景设置 */
	public static final String roomBgListUrl = apiBaseUrl + "/api/sheng/chat/room/bg/list/jform";
	public static final String roomBgOptionsUrl = apiBaseUrl + "/api/sheng/chat/room/bg/options/jform";


	/* 达人 */
	public static final String allSkillTypesUrl = apiBaseUrl + "/api/sheng/skill/all/skill/types/jform";
	public static final String recommendSkillTypesUrl = apiBaseUrl + "/api/sheng/skill/recommend/skill/types/jform";
	public static final String allSkillTypeTagsUrl = apiBaseUrl + "/api/sheng/skill/all/skill/type/tags/jform";
	/**
	 * Two %s segments, filled in call order. Numbers passed here are converted with toString, so
	 * either Integer or String arguments produce the same path.
	 */
	public static final String searchSkillsUrl = apiBaseUrl + "/api/sheng/skill/search/skills/%s/%s/jform";
	public static final String recommendSkillsUrl = apiBaseUrl + "/api/sheng/skill/recommend/skills/%s/%s/jform";
	public static final String talentRecommendUrl = apiBaseUrl + "/api/sheng/skill/talent/recommend/%s/%s/jform";
	public static final String talentRecommendTotalUrl = apiBaseUrl + "/api/sheng/skill/talent/recommend/total/jform";
	public static final String recommendSkillBySkillTypeIdUrl = apiBaseUrl + "/api/sheng/skill/recommend/skill/by/skillTypeId/jform";

	public static final String userSkillsUrl = apiBaseUrl + "/api/sheng/skill/user/skills/jform";
	public static final String userSkillInfoUrl = apiBaseUrl + "/api/sheng/skill/get/user/skill/info/jform";
	public static final String submitUserSkillInfoUrl = apiBaseUrl + "/api/sheng/skill/submit/user/skill/info/%s/jform";
	public static final String userAppliedSkillsUrl = apiBaseUrl + "/api/sheng/skill/user/applied/skills/%s/jform";
	public static final String checkUserSkillInfoUrl = apiBaseUrl + "/api/sheng/skill/check/user/skill/info/%s/jform";
	/**
	 * Three %s segments, filled in the order given.
	 */
	public static final String skillCommentsUrl = apiBaseUrl + "/api/sheng/skill/get/skill/comments/%s/%s/%s/jform";
	public static final String submitSkillCommentUrl = apiBaseUrl + "/api/sheng/skill/submit/skill/comment/%s/jform";

	public static final String submitSkillSongSheetUrl = apiBaseUrl + "/api/sheng/skill/submit/skill/song/sheet/%s/jform";
	public static final String deleteSkillSongSheetUrl = apiBaseUrl + "/api/sheng/skill/del/skill/song/sheet/%s/jform";
	/**
	 * One %s segment, like the submit and delete song-sheet paths beside it.
	 */
	public static final String changeSongSheetPositionUrl = apiBaseUrl + "/api/sheng/skill/chang/song/sheet/position/%s/jform";
	public static final String skillSongSheetUrl = apiBaseUrl + "/api/sheng/skill/get/skill/song/sheet/%s/%s/%s/jform";

	/* 房间中禁言 */
	public static final String muteUserUrl = apiBaseUrl + "/api/sheng/chat/mute/user/jform";
	/**
	 * One %s segment, with the json suffix.
	 */
	public static final String qcloudSignsUrl = apiBaseUrl + "/api/sheng/qcloud/get/signs/%s/json";

	/* 订单 */
	public static final String submitOrderUrl = apiBaseUrl + "/api/sheng/order/submit/order/%s/jform";
	public static final String payOrderUrl = apiBaseUrl + "/api/sheng/order/pay/order/%s/jform";
	public static final String acceptOrderUrl = apiBaseUrl + "/api/sheng/order/accept/order/%s/jform";
	public static final String refuseOrderUrl = apiBaseUrl + "/api/sheng/order/refuse/order/%s/jform";
	public static final String conductOrderUrl = apiBaseUrl + "/api/sheng/order/conduct/order/%s/jform";
	public static final String confirmOrderUrl = apiBaseUrl + "/api/sheng/order/confirm/order/%s/jform";
	/**
	 * Format as %s then two %d. myAcceptOrdersUrl below uses the same layout.
	 */
	public static final String myOrdersUrl = apiBaseUrl + "/api/sheng/order/my/orders/%s/%d/%d/jform";
	public static final String myAcceptOrdersUrl = apiBaseUrl + "/api/sheng/order/my/accept/orders/%s/%d/%d/jform";
	public static final String updateOrderStateUrl = apiBaseUrl + "/api/sheng/order/update/order/state/jform";
	public static final String myOrderStateUrl = apiBaseUrl + "/api/sheng/order/my/order/state/%s/jform";
	/**
	 * The 1v1 order-state path has no placeholders, unlike myOrderStateUrl above, which takes one
	 * %s.
	 */
	public static final String oneOnOneOrderStateUrl = apiBaseUrl + "/api/sheng/order/1v1/order/state/jform";
	public static final String myOrder2Url = apiBaseUrl + "/api/sheng/order/my/order2/%s/jform";

	/* 速配订单 */
	public static final String submitRapidOrderUrl = apiBaseUrl + "/api/sheng/aide/submit/rapid/order/jform";
	/**
	 * The rapid-order entries all go to the aide module and take no placeholders.
	 */
	public static final String submitOrder2Url = apiBaseUrl + "/api/sheng/aide/submit/order2/jform";
    public static final String rapidOrdersUrl = apiBaseUrl + "/api/sheng/aide/get/rapid/orders/jform";
    public static final String robRapidOrderUrl = apiBaseUrl + "/api/sheng/aide/rob/rapid/order/jform";
	public static final String getRapidOrderUrl = apiBaseUrl + "/api/sheng/aide/get/rapid/order/jform";
	public static final String rapidOrderUserListUrl = apiBaseUrl + "/api/sheng/aide/get/rapid/order/userlist/jform";
	public static final String updateRapidOrderStateUrl = apiBaseUrl + "/api/sheng/aide/update/rapid/order/state/jform";
	public static final String cancelStateUrl = apiBaseUrl + "/api/sheng/aide/cancle/state/jform";

	public static final String userRoomUrl = apiBaseUrl + "/api/sheng/chat/get/user/room/jform";
	public static final String manyPeopleChatRoomUrl = apiBaseUrl + "/api/sheng/chat/get/chat/room/many/people/jform";
	public static final String personalChatRoomUrl = apiBaseUrl + "/api/sheng/chat/get/personal/chat/room/jform";
	public static final String searchRoomUrl = apiBaseUrl + "/api/sheng/chat/search/room/jform";
	public static final String searchFamilyRoomUrl = apiBaseUrl + "/api/sheng/chat/search/family/room/jform";
	/**
	 * This has no placeholder and ends in json.
	 */
	public static final String roomVersionUrl = apiBaseUrl + "/api/sheng/chat/get/room/version/json";

	/* 举报 */
	public static final String informUrl = apiBaseUrl + "/api/sheng/chat/inform/jform";
	public static final String complaintTypesUrl = apiBaseUrl + "/api/sheng/complaint/order/complaint/types/jform";
	/**
	 * The complaint types list takes no placeholder, while inserting a complaint takes one %s
	 * segment.
	 */
	public static final String insertComplaintUrl = apiBaseUrl + "/api/sheng/complaint/insert/complaint/%s/jform";

	/* 家族代理 */
	public static final String agentIsCheckUrl = apiBaseUrl + "/api/sheng/room/agent/is/check/jform";
	/**
	 * The join, agree, deny and logout agent paths each take exactly one %s. The two status checks
	 * here take none.
	 */
	public static final String agentJoinUrl = apiBaseUrl + "/api/sheng/room/agent/join/%s/jform";
	public static final String agentAgreeJoinUrl = apiBaseUrl + "/api/sheng/room/agent/agree/join/%s/jform";
	public static final String agentDenyJoinUrl = apiBaseUrl + "/api/sheng/room/agent/deny/join/%s/jform";
	public static final String agentLogoutUrl = apiBaseUrl + "/api/sheng/room/agent/logout/%s/jform";
	public static final String agentIsJoinUrl = apiBaseUrl + "/api/sheng/room/agent/is/join/jform";

	/*
	 * AliPay
	 */
	public static final String rsaTradeUrl = alipayBaseUrl
			+ "/sheng-pay/servlet/RSATrade?productId=%d&ssId=%s&orderStyle=%d&total_fee=%s";

	/*
	 * WeiXinPay
	 */
	public static final String weixinUnifiedOrderUrl = alipayBaseUrl
			+ "/sheng-pay/servlet/WeiXinUnifiedOrder";

	/*
	 * 商城
	 */
	public static final String getCommodityUrl = HttpURL.apiBaseUrl + "/api/sheng/commoditySheet/get/commodity/%d/jform";
	/**
	 * The two commodity paths differ in placeholder type: getCommodityUrl needs an integral %d
	 * argument, while buyCommodityUrl accepts any object through %s.
	 */
	public static final String buyCommodityUrl = HttpURL.apiBaseUrl + "/api/sheng/commoditySheet/buy/commodity/%s/jform";

	/*
	 * 会员关系
	 */
	public static final String followUrl = apiBaseUrl + "/api/sheng/person/follow/%s/jform";
	public static final String unfollowUrl = apiBaseUrl + "/api/sheng/person/unfollow/%s/jform";
	/**
	 * Format as %s then three %d. For example, ("u1", 0, 1, 20) gives
	 * ".../getfollowlist/u1/0/1/20/jform". fansListUrl uses the same four-argument layout.
	 */
	public static final String followListUrl = apiBaseUrl + "/api/sheng/person/getfollowlist/%s/%d/%d/%d/jform";
	public static final String fansListUrl = apiBaseUrl + "/api/sheng/person/getfanslist/%s/%d/%d/%d/jform";
	/**
	 * The mutual-follow list takes one fewer %d than the follow and fans lists, so it needs
	 * exactly three arguments.
	 */
	public static final String mutualFollowListUrl = apiBaseUrl + "/api/sheng/person/getmutualfollowlist/%s/%d/%d/jform";
	public static final String userFollowRelationUrl = apiBaseUrl + "/api/sheng/person/userfollowrelation/%s/jform";

	/**
	 * Format as %s then %d. The blacklist add, cancel and check paths below share this
	 * two-argument layout.
	 */
	public static final String addUserBlacklistUrl = apiBaseUrl + "/api/sheng/person/adduserblacklist/%s/%d/jform";
	public static final String cancelUserBlacklistUrl = apiBaseUrl + "/api/sheng/person/canceluserblacklist/%s/%d/jform";
	public static final String userBlacklistUrl = apiBaseUrl + "/api/sheng/person/getuserblacklist/%s/%d/%d/jform";
	/**
	 * The path segment is spelled isBlackUser in mixed case, and it must be kept that way when
	 * edited.
	 */
	public static final String isBlackUserUrl = apiBaseUrl + "/api/sheng/person/isBlackUser/%s/%d/jform";

	/*
	 * VIP
	 */
	public static final String vipCenterMessageUrl = apiBaseUrl + "/api/sheng/vip/get/vip/center/message/%s/jform";

	/*
	 * 红包
	 */
	public static final String sendHbUrl = apiBaseUrl + "/api/sheng/hb/send/hb/jform";
    /**
     * The hb paths take no placeholders.
     */
    public static final String hbSquareUrl = apiBaseUrl + "/api/sheng/hb/com/and/out/square/jform";
    public static final String hbList2Url = apiBaseUrl + "/api/sheng/hb/get/hb/list2/jform";
    public static final String receiveHbUrl = apiBaseUrl + "/api/sheng/hb/receive/hb/jform";
    public static final String hbInfoUrl = apiBaseUrl + "/api/sheng/hb/get/hb/info/jform";
	public static final String receiveHbRecordUrl = apiBaseUrl + "/api/sheng/hb/receive/record/jform";

	/**
	 * The token, usability and info paths sit under the hb module, while the two push paths go
	 * under push/hb.
	 */
	public static final String sendTokenHbUrl = apiBaseUrl + "/api/sheng/hb/send/token/hb/jform";
	public static final String tokenHbUsabilityUrl = apiBaseUrl + "/api/sheng/hb/get/token/hb/usability/jform";
	public static final String tokenHbInfoUrl = apiBaseUrl + "/api/sheng/hb/get/token/hb/info/jform";
	public static final String pushHbToAccountUrl = apiBaseUrl + "/api/sheng/push/hb/push/to/account/jform";
	public static final String pushHbToFansUrl = apiBaseUrl + "/api/sheng/push/hb/push/to/fans/jform";

	/*
	 * 语音
	 */
    public static final String recentAudioOneUrl = apiBaseUrl + "/api/sheng/audio/get/recent/audio/one/jform";
    public static final String audioListUrl = apiBaseUrl + "/api/sheng/audio/get/audio/list/jform";
    public static final String deleteSingleAudioUrl = apiBaseUrl + "/api/sheng/audio/del/single/audio/jform";
    public static final String editAudioVisibilityUrl = apiBaseUrl + "/api/sheng/audio/edit/visibility/jform";
    /**
     * One %d segment, which needs an integral argument.
     */
    public static final String singleAudioUrl = apiBaseUrl + "/api/sheng/audio/get/single/audio/%d/jform";

 	/**
 	 * The start, end and cancel paths take no placeholders and differ only in their last segment
 	 * before jform.
 	 */
 	public static final String audioStartUrl = apiBaseUrl + "/api/sheng/audio/start/jform";
 	public static final String audioEndUrl = apiBaseUrl + "/api/sheng/audio/end/jform";
 	public static final String audioCancelUrl = apiBaseUrl + "/api/sheng/audio/cancel/jform";
 	public static final String publishAudioUrl = apiBaseUrl + "/api/sheng/audio/publish/audio/jform";

    /**
     * This builds its address from a fixed host instead of apiBaseUrl, so configuration does not
     * affect it. provinceId and cityId are inserted unchanged, title and pageSize as decimal
     * integers. For example, ("11", "1101", 3, 20) ends in ".../v1/11/1101/3/20". Callers must
     * pass IDs without slashes, since nothing escapes them and a slash would add path segments.
     */
    public static String buildYyAlbumModelUrl(String provinceId, String cityId, int title, int pageSize) {
        return String.format("http://i.album-host.example/api/yyalbum/model/v1/%s/%s/%d/%d",
                provinceId, cityId, title, pageSize);
    }
 	/**
 	 * The get/switch/show path takes no placeholders.
 	 */
 	public static final String getSwitchShowUrl = apiBaseUrl + "/api/sheng/res/switch/get/switch/show/jform";
	public static final String activitySwitchShow2Url = apiBaseUrl + "/api/sheng/res/switch/activity/switch/show/jform";


	/*
	 * 商城
	 */
	public static final String commodityListUrl = apiBaseUrl + "/api/sheng/shopping/commodity/list/jform";
	/**
	 * These shopping paths take no placeholders, in contrast to the commoditySheet paths above.
	 */
	public static final String purchaseCommodityUrl = apiBaseUrl + "/api/sheng/shopping/purchase/commodity/jform";
	public static final String myUnExpiredCommodities2Url = apiBaseUrl + "/api/sheng/shopping/my/un/expired/commodities2/jform";
	public static final String myExpiredCommoditiesUrl = apiBaseUrl + "/api/sheng/shopping/my/expired/commodities/jform";
	public static final String myWearableCommoditiesUrl = apiBaseUrl + "/api/sheng/shopping/my/wearable/commodities/jform";
	public static final String wearCommodityUrl = apiBaseUrl + "/api/sheng/shopping/wear/commodity/jform";
	/**
	 * wearCommodityUrl and wearCommodity2Url differ only in the final commodity versus commodity2
	 * segment.
	 */
	public static final String wearCommodity2Url = apiBaseUrl + "/api/sheng/shopping/wear/commodity2/jform";
	public static final String sendCommodityUrl = apiBaseUrl + "/api/sheng/shopping/send/commodity/jform";

	/*
	 * 海报作品与活动
	 */
	 public static final String familyProductionInfoUrl = apiBaseUrl + "/api/sheng/poster/get/family/production/info/%d/json";
	 /**
	  * Three %d, all integral, ending in json. For example, (5, 1, 20) gives
	  * ".../comment/list/5/1/20/json".
	  */
	 public static final String productionCommentListUrl = apiBaseUrl + "/api/sheng/poster/get/production/comment/list/%d/%d/%d/json";
	 public static final String commentProductionUrl = apiBaseUrl + "/api/sheng/poster/comment/production/jform";
	 public static final String activityListUrl = apiBaseUrl + "/api/sheng/poster/get/activity/list/%d/%d/jform";
	 /**
	  * Three %d, ending in json. activityListUrl above takes only two %d and ends in jform.
	  */
	 public static final String familyProductionListUrl = apiBaseUrl + "/api/sheng/poster/get/family/production/list/%d/%d/%d/json";

	 public static final String activityInfoUrl = apiBaseUrl + "/api/sheng/poster/get/activity/info/jform";
	 public static final String appointActivityUrl = apiBaseUrl + "/api/sheng/poster/appoint/activity/jform";
	 /**
	  * Three %d, ending in json.
	  */
	 public static final String familyActivityListUrl = apiBaseUrl + "/api/sheng/poster/get/family/activity/list/%d/%d/%d/json";

	/*
	 * 聊天
	 */
	public static final String strangerInfoUrl = apiBaseUrl + "/api/sheng/account/stranger/info/jform";

	/**
	 * This is a fixed path with no placeholders, built from the base like the rest and fixed at
	 * class initialization.
	 */
	public static final String userCommodityUrl = apiBaseUrl + "/api/sheng/chat/get/user/commodity/jform";
}
