package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * queryBlacklist, followUser and unfollowUser take only primitives. The other methods
 * take boxed Long or Integer values, which can be null.
 */
public interface IPersonService {
    void queryBlacklist( int offset, int count, ICommonListener iCommonListener);
    void followUser(long ssId, ICommonListener iCommonListener);
    void queryFollowRelation(Long ssId, ICommonListener iCommonListener);
    void queryFollowing(Long ssId, Integer offset, Integer count, ICommonListener iCommonListener);
    void unfollowUser(long ssId, ICommonListener iCommonListener);
    void addToBlacklist(Long toSsId, ICommonListener iCommonListener);
    void queryFollowers(Long ssId, Integer offset, Integer count, ICommonListener iCommonListener);
    void removeFromBlacklist(Long toSsId, ICommonListener iCommonListener);
    void getBlacklistState(Long toSsId, ICommonListener iCommonListener);
}
