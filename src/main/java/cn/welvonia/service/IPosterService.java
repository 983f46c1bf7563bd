package cn.welvonia.service;

import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.domain.PosterCommentDomain;
import cn.welvonia.domain.PosterProductionDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

/**
 * Every listener is typed. Results arrive as lists of PosterActivityDomain, PosterProductionDomain
 * or PosterCommentDomain, as a single PosterActivityDomain, or as a boxed Long.
 */
public interface IPosterService {

    void  queryPosterActivities(int posterType, int activeStatus, ICommonListener<List<PosterActivityDomain>> iCommonListener);
    void queryPosterActivityPage(long activityId, int type, int leaseType, ICommonListener<List<PosterActivityDomain>> iCommonListener);
    void appointActivity(long posterId, int orderId, ICommonListener<Long> iCommonListener);
    void getActivityDetail(long activityId, ICommonListener<PosterActivityDomain> iCommonListener);
    void submitPosterEntry(long activityId, String chatRoomMemberList, ICommonListener<Long> iCommonListener);
    void queryPosterProductions(long activityId, int pageIndex, int page, ICommonListener<List<PosterProductionDomain>> iCommonListener);
    void queryPosterComments(long posterId, int mIsIntercept, int bEventQueue, ICommonListener<List<PosterCommentDomain>> iCommonListener);

}
