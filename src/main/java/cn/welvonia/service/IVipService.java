/*
 * Declares a single VIP information query answered through an untyped listener.
 */
package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

public interface IVipService {

    //Vip enjoy
    void queryVipInfo(ICommonListener iCommonListener);
}
