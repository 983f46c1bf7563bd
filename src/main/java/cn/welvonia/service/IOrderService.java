/*
 * Declares order operations that return void and report through the ICommonListener passed last;
 * only queryOrderList and queryOrderStates type their result, both as Lists.
 */
package cn.welvonia.service;

import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.OrderStateDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

public interface IOrderService {

    void queryOrderList(ICommonListener<List<OrderDomain>> iCommonListener);
    void queryMyOrders(Integer offset, Integer count, ICommonListener iCommonListener);
    /**
     * Eight values before the listener: price is a primitive float and cannot be null, while the
     * other numbers are boxed and can.
     */
    void createOrder(Integer skillTypeId, Integer priceType, Long priceTypeNum, Integer serviceNum, float price, Long toSsId, String serviceStartTime, String orderDesc, ICommonListener iCommonListener);
    void queryOrderById(Long orderId, ICommonListener iCommonListener);
    /**
     * ssId1 and ssId2 are both Long, so passing them reversed compiles.
     */
    void queryOrderStates(Long ssId1, Long ssId2, ICommonListener<List<OrderStateDomain>> iCommonListener);
    void submitComplaint(Long typeId, Long orderId, String value, ICommonListener iCommonListener);
    void queryComplaintTypes(String timeStamp, ICommonListener iCommonListener);
    void queryAcceptedOrders(Integer offset, Integer count, ICommonListener iCommonListener);
    /**
     * acceptOrder, rejectOrder and confirmOrder share one signature, so calling the wrong one
     * compiles.
     */
    void acceptOrder(Long orderId, ICommonListener iCommonListener);
    void rejectOrder(Long orderId, ICommonListener iCommonListener);
    void confirmOrder(Long orderId, ICommonListener iCommonListener);
}
