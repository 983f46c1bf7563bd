/*
 * Declares family membership calls that return void and report through the listener;
 * applyToJoinFamily, agreeJoinFamily and denyJoinFamily type their result as Long.
 */
package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

public interface IFamilyService {

    void queryMyFamily(ICommonListener iCommonListener);
    void exitFamily(Long roomId, ICommonListener iCommonListener);
    void agreeJoinFamily(Long ssId, Long roomId, ICommonListener<Long> iCommonListener);
    /**
     * roomId is a String here, while the other methods take a boxed Long.
     */
    void applyToJoinFamily(String roomId, String phone, String wx, String qq, String description, ICommonListener<Long> iCommonListener);
    void denyJoinFamily(Long ssId, Long roomId, ICommonListener<Long> iCommonListener);
    void queryJoinedFamily(Long ssId, Long roomId, ICommonListener iCommonListener);
}
