/*
 * Singleton over the greenDAO session for the "share_music" database, which stores shared songs
 * per user. Inserts, URL lookups, top-date updates and deletes run synchronously on the caller's
 * thread. loadMusic queries the logged-in user's rows on a cached thread pool and posts the result
 * through a Handler bound to the thread that first called getInstance. Query paths re-run initDao
 * when dao is null, so a failed open is retried later.
 */
package cn.welvonia.dao.imp.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import cn.welvonia.Sheng;
import cn.welvonia.dao.DaoMaster;
import cn.welvonia.dao.DaoSession;
import cn.welvonia.dao.MusicModelDomainDao;
import cn.welvonia.dao.ShareMusciSqlLiteOpenHelper;
import cn.welvonia.dao.callbak.ShareMusicCallback;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareMusicDaoImpl {
    private Context context;
    private ExecutorService executor;
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile ShareMusicDaoImpl instance;
    private ShareMusciSqlLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private Handler handler;
    private MusicModelDomainDao dao;

    public static ShareMusicDaoImpl getInstance() {
        if (instance == null) {
            synchronized (ShareMusicDaoImpl.class) {
                if (instance == null) {
                    instance = new ShareMusicDaoImpl();
                }
            }
        }
        return instance;
    }

    private ShareMusicDaoImpl() {
        super();
        this.executor = Executors.newCachedThreadPool();
        context = Sheng.getInstance();
        initDao(context);
        handler = new Handler();
    }

    /**
     * 初始化分享歌曲数据库
     *
     * @param context
     */
    public void initDao(Context context) {
        // Exceptions are swallowed; on failure dao keeps its previous value, and later calls retry
        // when it is null.
        try {
            openHelper = new ShareMusciSqlLiteOpenHelper(this.context, "share_music", null);
            database = openHelper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            dao = daoSession.getMusicModelDomainDao();
        } catch (Exception e) {
        }
    }

    /**
     * 保存歌曲到到本地
     *
     * @param domain 歌曲
     */
    public int saveMusic(MusicModelDomain domain) {
        // Unlike the lookups, insert is not wrapped in try, so a database error reaches the
        // caller; 0 means domain or dao was null.
        int id = 0;
        if (domain != null && dao != null) {
            id = (int) dao.insert(domain);
        }
        return id;
    }

    /**
     * 加载当前登录用户的分享歌曲
     *
     * @param callback 回调函数
     */
    public void loadMusic(final ShareMusicCallback callback) {
        // Read on the calling thread when loadMusic is invoked, so a login change after the call
        // does not alter this query.
        final long ssid = AppConfig.getLoginUserSsid();
        Runnable runnable = new Runnable() {
            List<MusicModelDomain> domains;
            @Override
            public void run() {
                if (dao == null) {
                    initDao(context);
                }
                if (dao == null) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                    }
                    return;
                }
                // Keeps only rows whose UserSsid equals that ssid, highest SortOrder first.
                domains = dao.queryBuilder().where(MusicModelDomainDao.Properties.UserSsid.eq(ssid)).orderDesc(MusicModelDomainDao.Properties.SortOrder).list();
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(domains);
                        }
                    });
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 按歌曲地址查找歌曲
     *
     * @param domain 歌曲实体对象
     */
    public List<MusicModelDomain> findMusic(MusicModelDomain domain) {
        // Matches by MusicUrl only; a null domain, a missing dao or a query error all return the
        // empty list.
        List<MusicModelDomain> domains = new ArrayList<MusicModelDomain>();
        try {
            if (dao == null) {
                initDao(context);
            }
            if (dao != null) {
                domains = dao.queryBuilder().where(MusicModelDomainDao.Properties.MusicUrl.eq(domain.getMusicUrl())).list();
            }
        } catch (Exception e) {
        }
        return domains;
    }

    public void updateTopDate(MusicModelDomain domain) {
        // Only the first row with the same MusicUrl gets the new topDate; its other stored fields
        // are kept, and nothing happens when no row matches.
        List<MusicModelDomain> domains = findMusic(domain);
        if (domains.size() > 0) {
            MusicModelDomain musicModelDomain = domains.get(0);
            musicModelDomain.setTopDate(domain.getTopDate());
            if (musicModelDomain != null) {
                dao.update(musicModelDomain);
            }
        }
    }

    /**
     * 从数据库删除歌曲
     */
    public long deleteMusic(MusicModelDomain domain) {
        long count = 0;
        // Existence is checked by URL, but delete receives the object passed in, not the matched
        // row; returns 1 after that call, else 0.
        if (findMusic(domain).size() > 0 && dao != null) {
            dao.delete(domain);
            count = 1;
        }
        return count;
    }

    public void clearMusic(){
        // Removes every row for all users, not only the logged-in one; throws NullPointerException
        // if dao was never opened.
        dao.deleteAll();
    }
}
