/*
 * Declares chat-room operations covering listings and search, seat and microphone control, mic and
 * order queues, gifts, admins, favourites and room settings. Every method returns void and hands
 * its outcome to the ICommonListener passed last. Rooms are named by a String crId or objectId in
 * most calls, but updateRoomAffiche takes a long crId and the per-user queries take a long ssId.
 * Typed listeners give Long for write calls such as favoriteRoom or setPkPhase, Lists for gifts,
 * expressions and admins, and a ChatRoomInfoDomain for getSingleRoomConfig. The rest are raw and
 * leave the result untyped.
 */
package cn.welvonia.service;

import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.ExpressionDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

public interface IChatRoomService {

    /**
     * Shares the (type, offset, count) shape of queryWealthList, so the two can be swapped by
     * mistake without a compile error.
     */
    void queryCharmList(int type, int offset, int count, ICommonListener iCommonListener);
    void queryOfficialRooms(int offset, int count, ICommonListener iCommonListener);
    /**
     * toSsId is an int here, while other user ids in this interface are long or Long, so only ids
     * in the int range fit; duration is a long.
     */
    void kickRoomUser(int toSsId, String crId, long duration, ICommonListener iCommonListener);
    void queryRecommendRooms(long roomTagId, int offset, int count, ICommonListener iCommonListener);
    void queryUserContributors(long ssId, int type, ICommonListener iCommonListener);
    /**
     * ssId and friSsId are both longs, so reversing them compiles.
     */
    void queryPairMicList(long ssId, long friSsId, ICommonListener iCommonListener);
    void getUserRoom(long ssId, ICommonListener iCommonListener);
    void sendReport(long objectId, String description, int type, ICommonListener iCommonListener);
    /**
     * crId is a long here, unlike the String crId used by most room methods, so a String room id
     * must be converted first.
     */
    void updateRoomAffiche(long crId, String title, String content, ICommonListener<Long> iCommonListener);
    void queryGiftList(ICommonListener<List<GiftDomain>> iCommonListener);
    /**
     * toSsId and giftId are boxed Longs, while most room methods take a primitive long, so null
     * compiles only here.
     */
    void sendGift(Long toSsId, Long giftId, String crId, int number, int freeze, ICommonListener iCommonListener);
    void getOnlineUsers(String crId, int page, int limit, ICommonListener iCommonListener);
    void queryMicList(String crId, int type, ICommonListener iCommonListener);
    /**
     * adminUserId is boxed and can be null, unlike the primitive user ids elsewhere.
     */
    void setRoomAdmin(String crId, int type, Long adminUserId, ICommonListener iCommonListener);
    /**
     * loginKey comes third here, after crId and microphoneId, while putOnMicrophone takes it
     * first.
     */
    void leaveMicrophone(String crId, int microphoneId, String loginKey, ICommonListener iCommonListener);
    /**
     * Eight positional arguments, with the int flags state, toneQuality and freeMicrophone side by side. Swapping
     * them still compiles, so keep the declared order.
     */
    void createChatRoom(String masterCrId, int isPrivateRoom, String roomTitle, String roomBg, String roomPwd,
                        int state, int toneQuality, int freeMicrophone, ICommonListener iCommonListener);
    /**
     * microphoneId and toMicrophoneId are both longs, so the compiler cannot catch them being swapped.
     */
    void saveHeartbeatChoice(String crId, long microphoneId, long toMicrophoneId, ICommonListener<Long> iCommonListener);
    void queryRoomDetail(String masterCrId, ICommonListener iCommonListener);
    /**
     * Eleven positional parameters mixing boxed and primitive types. isPrivateRoom, speakingMode and toneQuality may
     * be null; freeMicrophone and customMicphone may not. Adjacent Strings are interchangeable to the compiler, so keep
     * the order exact.
     */
    void updateChatRoom(String crId, Integer isPrivateRoom, String roomTitle, String roomBg,
                        String roomPwd, Integer speakingMode, Integer toneQuality, int freeMicrophone, int customMicphone, String bgMusicKey,
                        ICommonListener iCommonListener);

    /**
     * loginKey and crId are adjacent Strings, so passing them reversed still compiles.
     */
    void putOnMicrophone(String loginKey, String crId, int microphoneId, long toSsId, ICommonListener iCommonListener);
    void searchRoomUsers(String crId, String key, ICommonListener iCommonListener);
    /**
     * Every value, including toSsId and microphoneId, is a String here, though other methods take
     * them as numbers, so callers must convert them.
     */
    void setMicVoice(String crId, String toSsId, String loginKey, String microphoneId,
                          String type, ICommonListener iCommonListener);
    /**
     * negative and WeChat are Strings here, like every field but sesame. sesame
     * is a boxed Long.
     */
    void applyCreateRoom(String name, String mobile, String identity,
                               String positive, String negative, String WeChat, String QQ,
                               Long sesame, ICommonListener iCommonListener);
    void queryWealthList(int type, int offset, int count, ICommonListener iCommonListener);
    void queryFavoriteRooms(long ssId, int offset, int count, ICommonListener iCommonListener);
    void queryPersonalRoom(long ssId, ICommonListener iCommonListener);
    void queryAllRoomTags(ICommonListener iCommonListener);
    /**
     * microphoneId and invited are both ints, so reversing them compiles; the result is a Long.
     */
    void takeFreeMic(String objectId, int microphoneId, int invited, ICommonListener<Long> iCommonListener);
    void queryRoomContributionList(String crId,int type, ICommonListener iCommonListener);
    /**
     * microphoneId and toMicrophoneId are both longs; passing them reversed still compiles.
     */
    void saveGoodVoiceChoice(String crId, long microphoneId, long toMicrophoneId, ICommonListener<Long> iCommonListener);
    void queryUsersOffMic(String crId, ICommonListener iCommonListener);
    void updateRoomImage(String crId, String imageUrl, ICommonListener iCommonListener);
    void loadRoomBgList(long option, ICommonListener iCommonListener);
    void getSingleChatRoomInfo(ICommonListener iCommonListener);
   /**
    * microphoneId and lockSate are adjacent ints, so their order is not checked.
    */
   void setMicrophoneLock(String objectId, int microphoneId, int lockSate, ICommonListener<Long> iCommonListener);
   /**
    * Has the same (String, int, Long listener) shape as setPkPhase and updateStage, so calling the
    * wrong one of the three compiles.
    */
   void setHandChatPhase(String crId, int phase, ICommonListener<Long> iCommonListener);
   void takeHostSeat(String objectId, ICommonListener iCommonListener);
   void callRoomUsers(String crId, String content, ICommonListener iCommonListener);
   /**
    * Takes only a listener, unlike createChatRoom, which takes every room setting.
    */
   void createRoom(ICommonListener iCommonListener);
   void searchFamilyRooms(String key, int offset, int count, ICommonListener iCommonListener);
   void setPkPhase(String crId, int phase, ICommonListener<Long> iCommonListener);
   /**
    * applyMicQueueWith takes an extra queue String; this form sends only the objectId.
    */
   void applyMicQueue(String objectId, ICommonListener iCommonListener);
   void checkRoomPassword(String objectId, String description, ICommonListener iCommonListener);
   void hasOwnRoom(ICommonListener iCommonListener);
   void queryRoomUsers(String crId, int offset, int count, ICommonListener iCommonListener);
   void updateStage(String crId, int phase, ICommonListener<Long> iCommonListener);
   void applyOrderQueue(String objectId, ICommonListener iCommonListener);
   void leaveHostSeat(String objectId, String loginKey, ICommonListener iCommonListener);
   void queryRoomVersion(ICommonListener iCommonListener);
   void getAssignOrderMicList(String objectId, ICommonListener iCommonListener);
   void applyMicQueueWith(String objectId, String queue, ICommonListener iCommonListener);
   /**
    * Typed as ChatRoomInfoDomain, while getSingleChatRoomInfo hands back an untyped result.
    */
   void getSingleRoomConfig(ICommonListener<ChatRoomInfoDomain> iCommonListener);
   void getMicQueue(String objectId, ICommonListener iCommonListener);
   /**
    * flag is a String, not a boolean or int, so one method carries both enter and leave.
    */
   void enterOrLeaveRoom(String crId, String flag, ICommonListener iCommonListener);
   void getOrderQueue(String objectId, ICommonListener iCommonListener);
   void reportMemberExit(String crId, String accId, ICommonListener iCommonListener);
   void quitMicQueue(String objectId, ICommonListener iCommonListener);
   void quitOrderQueue(String objectId, ICommonListener iCommonListener);
   void queryRoomExpenseSum(String objectId, ICommonListener iCommonListener);
   void searchRooms(String key, ICommonListener iCommonListener);
   void queryRoomExpressions(String crId, ICommonListener<List<ExpressionDomain>> iCommonListener);
   void getRoomAdminList(String crId, ICommonListener<List<ChatRoomUserInfoDomain>> iCommonListener);
   void favoriteRoom(String crId, ICommonListener<Long> iCommonListener);
   void cancelFavoriteRoom(String crId, ICommonListener<Long> iCommonListener);
   void getChildRoomNum(String masterCrId, ICommonListener iCommonListener);
   void queryChildRooms(String masterCrId, ICommonListener iCommonListener);
   void querySwitches(String code, ICommonListener iCommonListener);
   /**
    * timeStamp is a String, as in the other timestamped queries of the account service.
    */
   void queryAllRoomBgs(String timeStamp, ICommonListener iCommonListener);


}
