/*
 * Abstract callback with empty default bodies, so a subclass overrides only the match or
 * whole-list results and failures it needs.
 */
package cn.welvonia.dao.callbak;

import cn.welvonia.domain.LocalKaraokeDomain;

import java.util.List;

public abstract class LocalKaraokeCallback {
    public void onMatchLoaded(List<LocalKaraokeDomain> domains){}

    public void onMatchFailed(){}

    public void onAllLoaded(List<LocalKaraokeDomain> domains){}

    public void onAllFailed(){}
}
