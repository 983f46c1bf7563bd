package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * Every call reports through its listener. The ids are boxed Longs, so null compiles and
 * implementations must handle it.
 */
public interface IFamilyService {

    void queryFamilyList(ICommonListener iCommonListener);
    void queryFamilyById(Long roomId, ICommonListener iCommonListener);
    void countFamilyMembers(Long familyId, Long userId, ICommonListener<Long> iCommonListener);
    /**
     * Five String arguments in a row with no compile-time guard against swaps; keep the declared
     * order.
     */
    void createFamily(String ssId, String phone, String wx, String qq, String description, ICommonListener<Long> iCommonListener);
    void queryFamilyMemberTotal(Long ssId, Long roomId, ICommonListener<Long> iCommonListener);
    void removeFamilyMember(Long familyId, Long userId, ICommonListener iCommonListener);
}
