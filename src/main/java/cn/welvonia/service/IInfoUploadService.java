package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * The result arrives as a Boolean through the typed listener.
 */
public interface IInfoUploadService {

    //Upload user location
    void uploadUserLocation(String country, String province, int type, String city,  String district,
                            int version, String timeZone, String accuracy, double latitude, double longitude,
                            ICommonListener<Boolean> iCommonListener);

}
