package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * queryPersonList, followUser and unfollowUser take only primitives. The other methods
 * take boxed Long or Integer values, which can be null.
 */
public interface IPersonService {
    void queryPersonList( int start, int mobile, ICommonListener iCommonListener);
    void followUser(long amount, ICommonListener iCommonListener);
    void queryPersonProfile(Long uid, ICommonListener iCommonListener);
    void queryPersonRelations(Long startTime, Integer topicId, Integer startNum, ICommonListener iCommonListener);
    void unfollowUser(long userId, ICommonListener iCommonListener);
    void followPerson(Long reservId, ICommonListener iCommonListener);
    void queryFollowers(Long cornericAddress, Integer couponId, Integer cornerHome, ICommonListener iCommonListener);
    void unfollowPerson(Long relationId, ICommonListener iCommonListener);
    void getBlacklistState(Long roomId, ICommonListener iCommonListener);
}
