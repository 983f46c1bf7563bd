package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * User and packet ids are primitive longs and cannot be null, but some times and texts are passed
 * as Strings.
 */
public interface IHBService {

    void grabRedPacket(long userId,long roomId, ICommonListener iCommonListener);
    void queryRedPacketById(long redId, ICommonListener iCommonListener);
    void sendRedPacket(String title, long userId, long redPacId, String name, ICommonListener iCommonListener);
    /**
     * starttime is a String while expiretime is a long, so the two times arrive in different
     * forms.
     */
    void sendRedPacketWithWish(String starttime, long userId, long expiretime, String openName, String remark, ICommonListener iCommonListener);
    void getHbList(String keyword, ICommonListener iCommonListener);
    void checkHbToken(String time, String audio_url, ICommonListener iCommonListener);
    void queryRedPacketDetail(long id, ICommonListener iCommonListener);
    void getHBInfo(String audioUrl, String startTime, ICommonListener iCommonListener);
    void closeRedPacket(long userId, ICommonListener iCommonListener);
}
