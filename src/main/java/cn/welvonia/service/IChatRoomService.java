package cn.welvonia.service;

import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.ExpressionDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

/**
 * Every method returns void and reports through its listener. Most listeners are raw, so only the
 * few typed ones give a compile-time check of the result type.
 */
public interface IChatRoomService {

    void queryRoomListByType(int roomType, int start, int length, ICommonListener iCommonListener);
    void queryRoomPage(int start, int length, ICommonListener iCommonListener);
    void kickRoomUser(int pageIndex, String title, long roomId, ICommonListener iCommonListener);
    void queryRoomMembers(long roomId, int start, int length, ICommonListener iCommonListener);
    void queryRoomMemberCount(long roomId, int pageIndex, ICommonListener iCommonListener);
    void queryRoomByPair(long roomId, long to, ICommonListener iCommonListener);
    void getUserRoom(long roomId, ICommonListener iCommonListener);
    void queryRoomByName(long roomId, String roomName, int start, ICommonListener iCommonListener);
    /**
     * The result arrives as a boxed Long, which can be null, so unbox it with care.
     */
    void createRoomRecord(long roomId, String roomName, String chatRoomMemberList, ICommonListener<Long> iCommonListener);
    void queryGiftList(ICommonListener<List<GiftDomain>> iCommonListener);
    /**
     * uid and roomId are boxed Longs, while most room methods take a primitive long, so null
     * compiles only here.
     */
    void sendGift(Long uid, Long roomId, String content, int giftId, int giftNum, ICommonListener iCommonListener);
    void getOnlineUsers(String keyword, int start, int length, ICommonListener iCommonListener);
    void queryRoomsByCategory(String category, int start, ICommonListener iCommonListener);
    void queryRoomByOwner(String ownerId, int start, Long creatorId, ICommonListener iCommonListener);
    void queryRoomByCode(String chatRoomId, int start, String source, ICommonListener iCommonListener);
    /**
     * Eight positional arguments, with the int flags creator, mute and ext side by side. Swapping
     * them still compiles, so keep the declared order.
     */
    void createChatRoom(String name, int type, String announcement, String extension, String broadcastUrl,
                        int creator, int mute, int ext, ICommonListener iCommonListener);
    /**
     * start and name are both longs, so the compiler cannot catch them being swapped.
     */
    void countRoomUsers(String chatRoomId, long start, long name, ICommonListener<Long> iCommonListener);
    void queryRoomDetail(String chatRoomId, ICommonListener iCommonListener);
    /**
     * Eleven positional parameters mixing boxed and primitive types. roomId, creator and mute may
     * be null; ext and op may not. Adjacent Strings are interchangeable to the compiler, so keep
     * the order exact.
     */
    void updateChatRoom(String chatRoomId, Integer roomId, String announcement, String chatRoomMemberList,
                        String extension, Integer creator, Integer mute, int ext, int op, String broadcastUrl,
                        ICommonListener iCommonListener);

    void applyMicrophone(String chatRoomId, String chatRoomMemberList, int roomId, long accid, ICommonListener iCommonListener);
    void queryRoomByTitle(String chatRoomId, String chatRoomMemberList, ICommonListener iCommonListener);
    void updateRoomNotice(String chatRoomId, String extension, String broadcastUrl, String chatRoomMemberList,
                          String announcement, ICommonListener iCommonListener);
    /**
     * muteFlag and roomType are Strings here, whereas the other methods pass mute as an int. accid
     * is a boxed Long.
     */
    void createRoomWithOptions(String announcement, String extension, String chatRoomMemberList,
                               String chatRoomXid, String muteFlag, String roomType, String name,
                               Long accid, ICommonListener iCommonListener);
    void queryRoomRanking(int sortType, int rankType, int start, ICommonListener iCommonListener);
    void queryRoomHistory(long roomId, int start, int type, ICommonListener iCommonListener);
    void closeRoom(long roomId, ICommonListener iCommonListener);
    void queryHotRooms(ICommonListener iCommonListener);
    void countRoomGuests(String chatRoomId, int mute, int roomId, ICommonListener<Long> iCommonListener);
    void banRoomUser(String chatRoomId,int mute, ICommonListener iCommonListener);
    /**
     * start and end are both longs; passing them reversed still compiles.
     */
    void countRoomGifts(String chatRoomId, long start, long end, ICommonListener<Long> iCommonListener);
    void queryRoomOwner(String chatRoomId, ICommonListener iCommonListener);
    void setRoomAdmin(String chatRoomId, String announcement, ICommonListener iCommonListener);
    void loadRoomBgList(long roomId, ICommonListener iCommonListener);
    void getSingleChatRoomInfo(ICommonListener iCommonListener);
   void countRoomOnline(String chatRoomId, int mute, int roomId, ICommonListener<Long> iCommonListener);
   void setHandStatus(String chatRoomId, int mute, ICommonListener<Long> iCommonListener);
   void takeHostSeat(String chatRoomId, ICommonListener iCommonListener);
   void callRoomUsers(String chatRoomId, String announcement, ICommonListener iCommonListener);
   void queryRoomTags(ICommonListener iCommonListener);
   void queryRoomMicList(String chatRoomId, int mute, int roomId, ICommonListener iCommonListener);
   void setPkPhase(String chatRoomId, int mute, ICommonListener<Long> iCommonListener);
   void applyMicQueue(String chatRoomId, ICommonListener iCommonListener);
   void checkRoomPassword(String chatRoomId, String password, ICommonListener iCommonListener);
   void queryRoomBanners(ICommonListener iCommonListener);
   void queryRoomMembers2(String chatRoomId, int mute, int roomId, ICommonListener iCommonListener);
   void updateStage(String chatRoomId, int mute, ICommonListener<Long> iCommonListener);
   void applyOrderQueue(String chatRoomId, ICommonListener iCommonListener);
   void setRoomPassword(String chatRoomId, String password, ICommonListener iCommonListener);
   void queryRoomFeatured(ICommonListener iCommonListener);
   void getAssignOrderMicList(String chatRoomId, ICommonListener iCommonListener);
   void applyMicQueueWith(String chatRoomId, String announcement, ICommonListener iCommonListener);
   /**
    * Typed to a single ChatRoomInfoDomain rather than a list.
    */
   void getSingleRoomConfig(ICommonListener<ChatRoomInfoDomain> iCommonListener);
   void getMicQueue(String chatRoomId, ICommonListener iCommonListener);
   void setRoomCover(String chatRoomId, String chatRoomMemberList, ICommonListener iCommonListener);
   void getOrderQueue(String chatRoomId, ICommonListener iCommonListener);
   void setRoomTopic(String chatRoomId, String start, ICommonListener iCommonListener);
   void queryRoomSettings(String chatRoomId, ICommonListener iCommonListener);
   void quitOrderQueue(String chatRoomId, ICommonListener iCommonListener);
   void queryRoomRules(String chatRoomId, ICommonListener iCommonListener);
   void queryRoomStats(String chatRoomId, ICommonListener iCommonListener);
   /**
    * Typed listener, so the result is a list of ExpressionDomain.
    */
   void queryRoomExpressions(String chatRoomId, ICommonListener<List<ExpressionDomain>> iCommonListener);
   /**
    * Typed listener, so the result is a list of ChatRoomUserInfoDomain.
    */
   void getRoomAdminList(String chatRoomId, ICommonListener<List<ChatRoomUserInfoDomain>> iCommonListener);
   void favoriteRoom(String chatRoomId, ICommonListener<Long> iCommonListener);
   void cancelFavoriteRoom(String chatRoomId, ICommonListener<Long> iCommonListener);
   void getChildRoomNum(String chatRoomId, ICommonListener iCommonListener);
   void queryRoomLogo(String chatRoomId, ICommonListener iCommonListener);
   void queryRoomHistoryLog(String chatRoomId, ICommonListener iCommonListener);
   void queryRoomInvite(String chatRoomId, ICommonListener iCommonListener);


}
