package cn.welvonia.service;

import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

/**
 * Every listener is typed. List queries yield ShoppingCommodityDomain lists; the other methods
 * yield a boxed Long that can be null.
 */
public interface IShoppingService {

    void getCommodityList(int type, int addressId, int activityId, ICommonListener<List<ShoppingCommodityDomain>> iCommonListener);
    void queryShoppingPage(int start, int length, ICommonListener<List<ShoppingCommodityDomain>> iCommonListener);
    void buyCommodity(long commodityId, int type, int softId, ICommonListener<Long> iCommonListener);
    void countCommodityOrders(long orderId, long targetId, int payStatus, ICommonListener<Long> iCommonListener);
    void queryCommodityById(long id, ICommonListener<Long> iCommonListener);
    void getMyCommodities(int rankType, int start, int num, ICommonListener<List<ShoppingCommodityDomain>> iCommonListener);
    void queryShoppingHot(int start, int size, ICommonListener<List<ShoppingCommodityDomain>> iCommonListener);
    /**
     * timestamp and milliseconds are ints, so both values must fit in 32 bits.
     */
    void updateWearState(long commodityId, int timestamp, int milliseconds, ICommonListener<Long> iCommonListener);
}
