/*
 * Abstract callback for a loaded list or a failure; both hooks default to doing nothing.
 */
package cn.welvonia.dao.callbak;

import cn.welvonia.domain.MusicModelDomain;

import java.util.List;

public abstract class ShareMusicCallback {
    public void onLoaded(List<MusicModelDomain> domains){}

    public void onFailed(){}
}
