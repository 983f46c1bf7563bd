package cn.welvonia.service;

import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.OrderStateDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

/**
 * Only queryOrderList and queryOrderStates have typed list listeners. The rest are raw, so their
 * results are not type-checked.
 */
public interface IOrderService {

    void queryOrderList(ICommonListener<List<OrderDomain>> iCommonListener);
    void queryOrdersByStatus(Integer addressId, Integer totalPrice, ICommonListener iCommonListener);
    /**
     * Nine positional parameters of mixed kinds: boxed Integer and Long, a primitive float, and
     * Strings. Boxed ones can be null, and adjacent ones of the same type can be swapped without a
     * compile error.
     */
    void createOrder(Integer uid, Integer productId, Long userId, Integer totalPrice, float addressId, Long tsleepDate, String realPrice, String onfileAddress, ICommonListener iCommonListener);
    void queryOrderById(Long receiptServers, ICommonListener iCommonListener);
    void queryOrderStates(Long amount, Long totalPrice, ICommonListener<List<OrderStateDomain>> iCommonListener);
    void payOrder(Long orderId, Long userId, String invode, ICommonListener iCommonListener);
    void queryOrderByNo(String orderNo, ICommonListener iCommonListener);
    void queryOrderSummary(Integer uid, Integer userId, ICommonListener iCommonListener);
    void acceptOrder(Long orderId, ICommonListener iCommonListener);
    void rejectOrder(Long orderId, ICommonListener iCommonListener);
    void deleteOrder(Long orderId, ICommonListener iCommonListener);
}
