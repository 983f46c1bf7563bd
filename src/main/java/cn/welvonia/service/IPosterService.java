/*
 * Declares poster activity calls. Each returns void and reports through a typed listener: Lists
 * for the queries, a single PosterActivityDomain for getActivityDetail, and Long for
 * appointActivity and commentProduction.
 */
package cn.welvonia.service;

import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.domain.PosterCommentDomain;
import cn.welvonia.domain.PosterProductionDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

public interface IPosterService {

    void  queryPosterActivities(int offset, int count, ICommonListener<List<PosterActivityDomain>> iCommonListener);
    /**
     * familyId comes before offset and count, as in queryPosterProductions.
     */
    void queryFamilyActivities(long familyId, int offset, int count, ICommonListener<List<PosterActivityDomain>> iCommonListener);
    /**
     * productionId is a long and type an int; the Long result arrives through the listener.
     */
    void appointActivity(long productionId, int type, ICommonListener<Long> iCommonListener);
    void getActivityDetail(long posterId, ICommonListener<PosterActivityDomain> iCommonListener);
    void commentProduction(long productionId, String commentContent, ICommonListener<Long> iCommonListener);
    void queryPosterProductions(long familyId, int offset, int count, ICommonListener<List<PosterProductionDomain>> iCommonListener);
    void queryPosterComments(long productionId, int offset, int count, ICommonListener<List<PosterCommentDomain>> iCommonListener);

}
