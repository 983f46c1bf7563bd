/*
 * Looks up songs whose SongName equals the given domain's song name, using the owning
 * WifiKaraoDaoImpl's DAO and reopening its database first if that DAO is null. Callbacks run
 * directly on the executing thread. A failure calls onMatchFailed, and onMatchLoaded still follows
 * with an empty list.
 */
package cn.welvonia.dao.imp.impl;

import cn.welvonia.dao.WifiKaraokeDomainDao;
import cn.welvonia.dao.callbak.WifiKaraokeCallback;
import cn.welvonia.domain.WifiKaraokeDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 按歌名查询的异步任务类
 */
class MatchSongsTask  implements Runnable{

    WifiKaraoDaoImpl owner;

    WifiKaraokeDomain domain;
    WifiKaraokeCallback callback;

    @Override
    public void run() {
        List<WifiKaraokeDomain> list = new ArrayList<WifiKaraokeDomain>();
        try {
            if(owner.wifiKaraokeDomainDao == null){
                owner.openDatabase(owner.context);
            }
            if(owner.wifiKaraokeDomainDao == null){
                if(callback != null){
                    callback.onMatchFailed();
                }
            }else{
                list = owner.wifiKaraokeDomainDao.queryBuilder().where(WifiKaraokeDomainDao.Properties.SongName.eq(domain.getSongName())).list();
            }
        }catch (Exception ex){
            if (callback != null) {
                callback.onMatchFailed();
            }
        }
        // Reached on every path, so after onMatchFailed this delivers the still-empty list created
        // at the start.
        if (callback!= null){
            callback.onMatchLoaded(list);
        }
    }
}
