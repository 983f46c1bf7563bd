/*
 * Same shape as the local karaoke callback but carrying WifiKaraokeDomain lists; all four hooks
 * default to doing nothing.
 */
package cn.welvonia.dao.callbak;

import cn.welvonia.domain.WifiKaraokeDomain;

import java.util.List;

public abstract class WifiKaraokeCallback {
    public void onMatchLoaded(List<WifiKaraokeDomain> domains){}

    public void onMatchFailed(){}

    public void onAllLoaded(List<WifiKaraokeDomain> domains){}

    public void onAllFailed(){}
}
