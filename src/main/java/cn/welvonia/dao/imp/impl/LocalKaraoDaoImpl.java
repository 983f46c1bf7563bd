/*
 * Lazily created singleton around the greenDAO session for the "local_karao" database. Insert,
 * match and delete calls run synchronously, while the all-songs load queries on a cached thread
 * pool and posts its result through a Handler. Each query path re-runs initDao when dao is null,
 * so a failed open is retried on the next use. dao and context are package-visible so the matching
 * task in LocalKaraoDaoImpl$1 can read them.
 */
package cn.welvonia.dao.imp.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import cn.welvonia.Sheng;
import cn.welvonia.dao.DaoMaster;
import cn.welvonia.dao.DaoSession;
import cn.welvonia.dao.LocalKaraokeDomainDao;
import cn.welvonia.dao.LocalKaraokeDomainSqlLiteOpenHelper;
import cn.welvonia.dao.callbak.LocalKaraokeCallback;
import cn.welvonia.domain.LocalKaraokeDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalKaraoDaoImpl {
    Context context;
    private ExecutorService executor;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile LocalKaraoDaoImpl instance;
    private LocalKaraokeDomainSqlLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private Handler handler;
    LocalKaraokeDomainDao dao;

    public static LocalKaraoDaoImpl getInstance() {
        if (instance == null) {
            synchronized (LocalKaraoDaoImpl.class) {
                if (instance == null) {
                    instance = new LocalKaraoDaoImpl();
                }
            }
        }
        return instance;
    }

    private LocalKaraoDaoImpl() {
        super();
        this.executor = Executors.newCachedThreadPool();
        context = Sheng.getInstance();
        initDao(context);
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so that thread must have a Looper, and loadAllSongs delivers its callbacks there.
        handler = new Handler();
    }

    /**
     * 初始化手机本地K歌
     *
     * @param context
     */
    public void initDao(Context context) {
        // Any failure is swallowed and dao keeps its previous value; callers test for null and
        // retry.
        try {
            openHelper = new LocalKaraokeDomainSqlLiteOpenHelper(this.context, "local_karao", null);
            database = openHelper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            dao = daoSession.getLocalKaraokeDomainDao();
        } catch (Exception e) {
        }
    }

    /**
     * 保存歌曲到到本地
     *
     * @param domain 歌曲
     */
    public int saveSong(LocalKaraokeDomain domain) {
        // Returns 0 when domain or dao is null or insert throws. Otherwise the long row id is cast
        // to int, so an id past 2147483647 wraps negative.
        int id=0;
        if (domain != null && dao != null) {
            try {
                id=(int)dao.insert(domain);
            } catch (Exception e) {
            }
        }
        return id;
    }
    /**
     * 按歌名和歌手查找本地歌曲
     *
     * @param domain 歌曲实体对象
     */
    public List<LocalKaraokeDomain> findSongs(LocalKaraokeDomain domain) {
        // Starts empty, so a missing dao, a null domain or a query exception all yield an empty
        // list instead of null.
        List<LocalKaraokeDomain> localKaraokeDomains = new ArrayList<LocalKaraokeDomain>();
        try {
            if (dao == null) {
                initDao(context);
            }
            if (dao != null) {
                localKaraokeDomains = dao.queryBuilder().where(LocalKaraokeDomainDao.Properties.SongName.eq(domain.getSongName()), LocalKaraokeDomainDao.Properties.ArtistName.eq(domain.getArtistName())).list();
            }
        } catch (Exception e) {
        }
        return localKaraokeDomains;
    }
    /**
     * 加载所有歌曲
     *
     * @param callback 回调函数
     */
    public void loadAllSongs(final LocalKaraokeCallback callback) {
        Runnable runnable = new Runnable() {
            List<LocalKaraokeDomain> localKaraokeDomains;

            @Override
            public void run() {
                // Runs on an executor thread; both outcomes are posted through handler so the
                // callback runs on the handler's thread.
                if (dao == null) {
                    initDao(context);
                }
                if (dao == null) {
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
                // Sorted by SortOrder descending, largest first; an exception here ends the task
                // with no callback.
                localKaraokeDomains = dao.queryBuilder().orderDesc(LocalKaraokeDomainDao.Properties.SortOrder).list();
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAllLoaded(localKaraokeDomains);
                        }
                    });
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 从数据库删除歌曲
     *
     * @param localKaraokeDomain 要删除的歌曲
     */
    public long deleteSong(LocalKaraokeDomain localKaraokeDomain) {
        // Returns 1 whenever dao exists and delete returns, without checking that a row matched;
        // returns 0 only when dao is null.
        long count = 0;
        if (dao == null) {
            return count;
        } else {
            dao.delete(localKaraokeDomain);
            count = 1;
        }
        return count;
    }
}
