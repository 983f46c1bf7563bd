/*
 * Runnable that finds local karaoke rows whose song name and artist both equal those of domain,
 * then reports the list or a failure to callback on whatever thread runs it. The caller must set
 * owner and domain before run; callback may stay null.
 */
package cn.welvonia.dao.imp.impl;

import cn.welvonia.dao.LocalKaraokeDomainDao;
import cn.welvonia.dao.callbak.LocalKaraokeCallback;
import cn.welvonia.domain.LocalKaraokeDomain;

import java.util.ArrayList;
import java.util.List;

class LocalKaraoDaoImpl$1 implements Runnable {
    List<LocalKaraokeDomain> localKaraokeDomains = new ArrayList<>();
    LocalKaraokeCallback callback;
    LocalKaraoDaoImpl owner;
    LocalKaraokeDomain domain;
    LocalKaraoDaoImpl$1() {}

    @Override
    public void run() {
        try {
            if (owner.dao == null) {
                owner.initDao(owner.context);
            }
            // If dao is still null and no callback is set, the query below throws and the catch
            // returns without reporting anything.
            if (owner.dao == null && callback != null) {
                callback.onMatchFailed();
                return;
            }
            localKaraokeDomains = owner.dao.queryBuilder().where(LocalKaraokeDomainDao.Properties.SongName.eq(domain.getSongName()), LocalKaraokeDomainDao.Properties.ArtistName.eq(domain.getArtistName())).list();

        } catch (Exception e) {
            if (callback != null) {
                callback.onMatchFailed();
            }
            return;
        }
        if (callback != null) {
            callback.onMatchLoaded(localKaraokeDomains);
        }
    }
}
