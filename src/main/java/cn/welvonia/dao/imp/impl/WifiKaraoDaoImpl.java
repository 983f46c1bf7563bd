/*
 * Singleton store for karaoke song records in the SQLite database named wifi_karao, set up like
 * the user store. The constructor opens the database and creates a Handler on the constructing
 * thread. saveSong and deleteSong run on the caller's thread. loadSongs runs on a cached pool and
 * posts its result. context and wifiKaraokeDomainDao are package-visible so MatchSongsTask can
 * reopen and query the same database.
 */
package cn.welvonia.dao.imp.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import cn.welvonia.Sheng;
import cn.welvonia.dao.DaoMaster;
import cn.welvonia.dao.DaoSession;
import cn.welvonia.dao.WifiKaraokeDomainDao;
import cn.welvonia.dao.WifiKaraokeHelper;
import cn.welvonia.dao.callbak.WifiKaraokeCallback;
import cn.welvonia.domain.WifiKaraokeDomain;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WifiKara数据访问对象实现类
 */
public class WifiKaraoDaoImpl {
    private WifiKaraokeHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase database;
    Context context;
    private Handler handler;
    /**
     * Null when opening failed; MatchSongsTask reads it and calls openDatabase through this
     * instance when it is null.
     */
    WifiKaraokeDomainDao wifiKaraokeDomainDao;
    private ExecutorService executor = Executors.newCachedThreadPool();

    private static volatile WifiKaraoDaoImpl instance;

    private WifiKaraoDaoImpl() {
        context = Sheng.getInstance();
        openDatabase(context);
        handler = new Handler();
    }

    public static WifiKaraoDaoImpl getInstance() {
        if (instance == null) {
            synchronized (WifiKaraoDaoImpl.class) {
                if (instance == null) {
                    instance = new WifiKaraoDaoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Builds its helper from the context field and ignores ctx. Exceptions are swallowed, so
     * success shows only as a non-null wifiKaraokeDomainDao.
     */
    public void openDatabase(Context ctx) {
        try {
            helper = new WifiKaraokeHelper(context, "wifi_karao", null);
            database = helper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            wifiKaraokeDomainDao = daoSession.getWifiKaraokeDomainDao();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns 0 for a null song, an unavailable DAO or any exception, and otherwise the long value
     * returned by insert, narrowed to int. Unlike loadSongs, it does not retry openDatabase.
     */
    public int saveSong(WifiKaraokeDomain info) {
        int number = 0;
        try {
            if (null != info) {
                if (null != wifiKaraokeDomainDao) {
                    number = (int) wifiKaraokeDomainDao.insert(info);
                }
            }
        } catch (Exception ex) {
        }
        return number;
    }

    public void loadSongs(final WifiKaraokeCallback callback) {
        Runnable loadSongsRunnable = new Runnable() {
            @Override
            public void run() {
                if (wifiKaraokeDomainDao == null) {
                    openDatabase(context);
                }
                if (wifiKaraokeDomainDao == null) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAllFailed();
                            }
                        });
                    }
                    return;
                }
                // Newest first by SortKey; the list is final so the posted runnable can deliver it
                // on the handler's thread.
                final List<WifiKaraokeDomain> list = wifiKaraokeDomainDao.queryBuilder().orderDesc(WifiKaraokeDomainDao.Properties.SortKey).list();
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAllLoaded(list);
                        }
                    });
                }
            }
        };
        executor.execute(loadSongsRunnable);
    }

    /**
     * Returns 1 when a delete was issued and 0 when the DAO is null, without retrying
     * openDatabase. Exceptions from delete reach the caller.
     */
    public long deleteSong(WifiKaraokeDomain song) {
        long cid = 1;
        if (wifiKaraokeDomainDao == null) {
            cid = 0;
        } else
            wifiKaraokeDomainDao.delete(song);
        return cid;
    }
}
