/*
 * Declares one call that uploads device and location details, with longitude before latitude, and
 * reports a Boolean through its listener.
 */
package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

public interface IInfoUploadService {

    //Upload user location
    void uploadUserLocation(String province, String mac, int system, String appVersion,  String iccId,
                            int network, String imsi, String imei, double longitude, double latitude,
                            ICommonListener<Boolean> iCommonListener);

}
