package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * Every call reports through its listener. The ids are boxed Longs, so null compiles and
 * implementations must handle it.
 */
public interface IFamilyService {

    void queryFamilyList(ICommonListener iCommonListener);
    void queryFamilyById(Long familyId, ICommonListener iCommonListener);
    void countFamilyMembers(Long uid, Long addressId, ICommonListener<Long> iCommonListener);
    /**
     * Five String arguments in a row with no compile-time guard against swaps; keep the declared
     * order.
     */
    void createFamily(String icon, String brief, String name, String website, String notice, ICommonListener<Long> iCommonListener);
    void queryFamilyMemberTotal(Long uid, Long familyId, ICommonListener<Long> iCommonListener);
    void removeFamilyMember(Long uid, Long memberId, ICommonListener iCommonListener);
}
