/*
 * Builds a DAO for each entity over one database connection and registers it under its entity
 * class, so the base session's generic operations and the typed getters reach the same DAO. Each
 * DAO gets its own copy of the master's config with the chosen identity scope, so sessions from
 * one DaoMaster keep separate entity caches. The getters hand out these DAOs, which stay fixed for
 * the session's life.
 */
package cn.welvonia.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.welvonia.domain.KaraokeBean;
import cn.welvonia.domain.LocalKaraokeDomain;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.WifiKaraokeDomain;

/**
 * One session over the local database, holding a DAO for each entity.
 */
public class DaoSession extends AbstractDaoSession {
    private final UserDomainDao userDomainDao;
    private final SystemMessageDomainDao systemMessageDomainDao;
    private final LocalKaraokeDomainDao localKaraokeDomainDao;
    private final WifiKaraokeDomainDao wifiKaraokeDomainDao;
    private final MusicModelDomainDao musicModelDomainDao;
    private final KaraokeBeanDao karaokeBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        userDomainDao = new UserDomainDao(config(daoConfigMap, UserDomainDao.class, type), this);
        systemMessageDomainDao = new SystemMessageDomainDao(config(daoConfigMap, SystemMessageDomainDao.class, type), this);
        localKaraokeDomainDao = new LocalKaraokeDomainDao(config(daoConfigMap, LocalKaraokeDomainDao.class, type), this);
        wifiKaraokeDomainDao = new WifiKaraokeDomainDao(config(daoConfigMap, WifiKaraokeDomainDao.class, type), this);
        musicModelDomainDao = new MusicModelDomainDao(config(daoConfigMap, MusicModelDomainDao.class, type), this);
        karaokeBeanDao = new KaraokeBeanDao(config(daoConfigMap, KaraokeBeanDao.class, type), this);
        // Mapping each entity class lets the base class's generic calls, such as insert with an
        // entity, find the right DAO from the object's class.
        registerDao(UserDomain.class, userDomainDao);
        registerDao(SystemMessageDomain.class, systemMessageDomainDao);
        registerDao(LocalKaraokeDomain.class, localKaraokeDomainDao);
        registerDao(WifiKaraokeDomain.class, wifiKaraokeDomainDao);
        registerDao(MusicModelDomain.class, musicModelDomainDao);
        registerDao(KaraokeBean.class, karaokeBeanDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared config untouched; a DAO class missing from the map
        // gives null here, and the clone call then throws.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // Each cloned config gets its own scope of the given type, so cached entities never leak
        // between sessions.
        config.initIdentityScope(type);
        return config;
    }

    public UserDomainDao getUserDomainDao() {
        return userDomainDao;
    }

    public SystemMessageDomainDao getSystemMessageDomainDao() {
        return systemMessageDomainDao;
    }

    public LocalKaraokeDomainDao getLocalKaraokeDomainDao() {
        return localKaraokeDomainDao;
    }

    public WifiKaraokeDomainDao getWifiKaraokeDomainDao() {
        return wifiKaraokeDomainDao;
    }

    public MusicModelDomainDao getMusicModelDomainDao() {
        return musicModelDomainDao;
    }

    public KaraokeBeanDao getKaraokeBeanDao() {
        return karaokeBeanDao;
    }
}
