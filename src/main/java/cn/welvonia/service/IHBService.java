/*
 * Declares red-packet operations that return void and report only through the ICommonListener
 * passed last, so every outcome arrives in the callback.
 */
package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

public interface IHBService {

    /**
     * flag and ssId are adjacent longs, so reversing them compiles.
     */
    void enterOrLeaveSquare(long flag,long ssId, ICommonListener iCommonListener);
    void receiveRedPacket(long hbId, ICommonListener iCommonListener);
    /**
     * num and coin are adjacent longs, so passing them swapped still compiles.
     */
    void sendRedPacket(String crId, long num, long coin, String message, ICommonListener iCommonListener);
    /**
     * crId is a String while coin is a long, so the two values arrive in different
     * forms.
     */
    void sendRedPacketWithWish(String crId, long num, long coin, String message, String extension, ICommonListener iCommonListener);
    void getHbList(String timeStamp, ICommonListener iCommonListener);
    void checkHbToken(String crId, String hbToken, ICommonListener iCommonListener);
    void queryRedPacketDetail(long hbId, ICommonListener iCommonListener);
    /**
     * hbId is a String here but a long in receiveRedPacket, queryRedPacketDetail and
     * queryRedPacketRecord.
     */
    void getHBInfo(String crId, String hbId, ICommonListener iCommonListener);
    void queryRedPacketRecord(long hbId, ICommonListener iCommonListener);
}
