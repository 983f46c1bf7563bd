/*
 * Declares one query that returns SSResSwitchInfoDomain entries for a room named by a String
 * roomId, through the listener.
 */
package cn.welvonia.service;

import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

public interface ISwitchShowService {

    void querySwitchShowInfo(String roomId, ICommonListener<List<SSResSwitchInfoDomain>> iCommonListener);

}
