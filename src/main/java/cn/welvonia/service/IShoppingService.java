/*
 * Declares shop and owned-item calls. The list queries page by page and size and return
 * ShoppingCommodityDomain Lists. The other methods return a Long, all through the listener.
 */
package cn.welvonia.service;

import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

public interface IShoppingService {

    void getCommodityList(int type, int page, int size, ICommonListener<List<ShoppingCommodityDomain>> iCommonListener);
    void getMyExpiredCommodities(int page, int size, ICommonListener<List<ShoppingCommodityDomain>> iCommonListener);
    /**
     * wear and numbers are adjacent ints, so passing them swapped still compiles.
     */
    void buyCommodity(long commodityId, int wear, int numbers, ICommonListener<Long> iCommonListener);
    /**
     * ssId and commodityId are adjacent longs, so reversing them is not caught by the compiler.
     */
    void countCommodityOrders(long ssId, long commodityId, int type, ICommonListener<Long> iCommonListener);
    void wearCommodity(long commodityId, ICommonListener<Long> iCommonListener);
    void getMyCommodities(int type, int page, int size, ICommonListener<List<ShoppingCommodityDomain>> iCommonListener);
    void getMyWearableCommodities(int page, int size, ICommonListener<List<ShoppingCommodityDomain>> iCommonListener);
    /**
     * type and wear are ints, so both values must fit in 32 bits.
     */
    void updateWearState(long commodityId, int type, int wear, ICommonListener<Long> iCommonListener);
}
