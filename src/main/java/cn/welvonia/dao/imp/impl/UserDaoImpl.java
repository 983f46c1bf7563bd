/*
 * Singleton store for user records and system messages in the SQLite database named yys-db,
 * reached through a generated DaoMaster and DaoSession. A null DAO field marks a failed open, and
 * each method calls openDatabase again before giving up, so opening is retried lazily. User
 * lookups and saveUser run on the caller's thread. The system-message operations run on a cached
 * thread pool and post their outcome through a Handler, so callbacks run on the thread that first
 * built the instance. Messages belong to a uid: the stored SsId of the logged-in user, or 0 when
 * nobody is logged in.
 */
package cn.welvonia.dao.imp.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import cn.welvonia.Sheng;
import cn.welvonia.dao.DaoMaster;
import cn.welvonia.dao.DaoSession;
import cn.welvonia.dao.SystemMessageDomainDao;
import cn.welvonia.dao.UserDomainDao;
import cn.welvonia.dao.UserDomainSqlLiteOpenHelper;
import cn.welvonia.dao.callbak.SystemMessageCallback;
import cn.welvonia.dao.imp.IUserDao;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.domain.UserDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 用户数据访问对象实现类
 */
public class UserDaoImpl implements IUserDao {

    /**
     * openDatabase sets these together from one new session; a null userDomainDao or
     * systemMessageDomainDao is what every method checks to decide whether to reopen.
     */
    private UserDomainDao userDomainDao;
    private SystemMessageDomainDao systemMessageDomainDao;
    private UserDomainSqlLiteOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase database;
    /**
     * Application object from Sheng, kept because openDatabase builds its helper from this field
     * rather than from its argument.
     */
    private Context context;
    /**
     * Created in the constructor, so it posts to the Looper of whichever thread first calls
     * getInstance; that thread must have a Looper, such as the main thread.
     */
    private Handler handler;
    /**
     * Cached pool: each message operation may get its own thread, so two operations submitted back
     * to back can run concurrently and finish in any order.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    public LinkedBlockingQueue<String> stringQueueA = new LinkedBlockingQueue<String>();
    public LinkedBlockingQueue<String> stringQueueB = new LinkedBlockingQueue<String>();
    public LinkedBlockingQueue<String> stringQueueC = new LinkedBlockingQueue<String>();
    public LinkedBlockingQueue<String> stringQueueD = new LinkedBlockingQueue<String>();
    public LinkedBlockingQueue<String> stringQueueE = new LinkedBlockingQueue<String>();

    /**
     * volatile so that a thread passing the unlocked check in getInstance never sees a reference
     * to an object whose constructor has not finished.
     */
    private static volatile UserDaoImpl instance;

    /**
     * context must be assigned before openDatabase, which reads the field; a failed open is
     * swallowed here and retried later by the data methods.
     */
    private UserDaoImpl() {
        context = Sheng.getInstance();
        openDatabase(context);
        handler = new Handler();
    }

    /**
     * Double-checked locking: the outer check skips the lock once built, and the inner check stops
     * two threads that both saw null from constructing twice.
     */
    public static UserDaoImpl getInstance() {
        if (instance == null) {
            synchronized (UserDaoImpl.class) {
                if (instance == null) {
                    instance = new UserDaoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Each call makes a new helper and session, replacing the old ones. The ctx argument is not
     * read. Any exception is swallowed, leaving the fields assigned before the failure and any
     * later ones unchanged, so callers detect failure only by a still-null DAO.
     */
    public void openDatabase(Context ctx) {
        try {
            helper = new UserDomainSqlLiteOpenHelper(context, "yys-db", null);
            database = helper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            userDomainDao = daoSession.getUserDomainDao();
            systemMessageDomainDao = daoSession.getSystemMessageDomainDao();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null if the database has never opened.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Loads by primary key; when the DAO cannot be opened it returns a placeholder whose SsId is
     * -1 instead of null, letting callers tell "no database" apart from a loaded record.
     */
    public UserDomain getUserDomain(long uid) {
        if (userDomainDao == null) {
            openDatabase(context);
        }
        UserDomain per;
        if (userDomainDao != null) {
            per = userDomainDao.load(uid);
        } else {
            per = new UserDomain();
            per.setSsId(-1L);
        }
        return per;
    }

    /**
     * Matches on SsId, not on the primary key. Returns an empty list, never null, when the DAO is
     * unavailable or anything throws, including a null user.
     */
    public List<UserDomain> queryUsers(UserDomain user) {
        List<UserDomain> list = new ArrayList<UserDomain>();
        try {
            if (userDomainDao == null) {
                openDatabase(context);
            }
            if (userDomainDao != null) {
                list = this.userDomainDao.queryBuilder().where(UserDomainDao.Properties.SsId.eq(user.getSsId())).list();
            }
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Keeps at most one stored row per SsId. Returns 0 for a null user, an unavailable DAO or any
     * exception; 1 after an update; otherwise the number of rows removed plus one. Example: two
     * stored rows share the SsId, so both are deleted, the user is inserted and the result is 3;
     * with no stored row the loop deletes nothing and the result is 1.
     */
    public int saveUser(UserDomain user) {
        int pos = 1;
        try {
            // Runs before the null check, so Sheng receives the user even when it is null or the
            // save later fails.
            Sheng.getInstance().setCurrentUser(user);
            if (user == null) {
                pos = 0;
            } else {
                List<UserDomain> list = queryUsers(user);
                // queryUsers never returns null, so in practice this branch is always taken.
                if (list != null) {
                    // Exactly one match: the passed entity is written over the stored row instead
                    // of deleting and inserting.
                    if (1 == list.size()) {
                        userDomainDao.update(user);
                    } else {
                        // Zero or several matches: all are deleted so that only the newly inserted
                        // row remains for this SsId.
                        for (UserDomain user1 : list)
                            userDomainDao.delete(user1);
                        if (userDomainDao == null) pos = 0;
                        else {
                            userDomainDao.insert(user);
                            pos = list.size() + 1;
                        }
                    }
                } else if (userDomainDao == null) pos = 0;
                else userDomainDao.insert(user);
            }
        } catch (Exception ex) {
            pos = 0;
        }
        return pos;
    }

    @Override
    public void saveSystemMessage(final SystemMessageDomain systemMessageDomain, final SystemMessageCallback callback) {
        Runnable saveSystemMessageRunnable = new Runnable() {
            @Override
            public void run() {
                // Read before the login check and used only in the logged-in branch; a null user
                // makes queryUsers return an empty list, which is reported with onLoadFinish.
                UserDomain currentUser = Sheng.getInstance().getCurrentUser();
                if (Sheng.getInstance().isLogin()) {
                    List<UserDomain> list = UserDaoImpl.this.queryUsers(currentUser);
                    if (list != null) {
                        if (list.size() > 0) {
                            // The first match is used; saveUser keeps at most one row per SsId.
                            UserDomain cUser = list.get(0);
                            systemMessageDomain.setUid(cUser.getSsId());
                            if (systemMessageDomainDao == null) {
                                openDatabase(context);
                            }
                            if (systemMessageDomainDao == null) {
                                if (callback != null) {
                                    // Posted rather than called so the callback runs on the
                                    // handler's thread, not on the pool thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onLoadFinish();
                                        }
                                    });
                                }
                            } else {
                                systemMessageDomainDao.insert(systemMessageDomain);
                                if (callback != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onLoadStart();
                                        }
                                    });
                                }
                            }
                        } else {
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onLoadFinish();
                                    }
                                });
                            }
                        }
                    } else {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoadFinish();
                                }
                            });
                        }
                    }
                } else {
                    // Guest messages are filed under uid 0, the value the load, mark and clear
                    // methods query when nobody is logged in.
                    systemMessageDomain.setUid(0L);
                    if (systemMessageDomainDao == null) {
                        openDatabase(context);
                    }
                    if (systemMessageDomainDao == null) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoadFinish();
                                }
                            });
                        }
                    } else {
                        systemMessageDomainDao.insert(systemMessageDomain);
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoadStart();
                                }
                            });
                        }
                    }
                }
            }
        };
        executor.execute(saveSystemMessageRunnable);
    }

    @Override
    public void loadSystemMessages(final SystemMessageCallback callback) {
        Runnable loadSystemMessageRunnable = new Runnable() {
            @Override
            public void run() {
                UserDomain currentUser = Sheng.getInstance().getCurrentUser();
                if (Sheng.getInstance().isLogin()) {
                    List<UserDomain> list = UserDaoImpl.this.queryUsers(currentUser);
                    if (list != null) {
                        if (list.size() > 0) {
                            UserDomain cUser = list.get(0);
                            if (systemMessageDomainDao == null) {
                                openDatabase(context);
                            }
                            if (systemMessageDomainDao == null) {
                                if (callback != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onLoadFailed();
                                        }
                                    });
                                }
                            } else {
                                // final so the posted runnable can capture it; the list is built
                                // on the pool thread and only read on the handler's thread.
                                final List<SystemMessageDomain> messages = systemMessageDomainDao.queryBuilder().where(SystemMessageDomainDao.Properties.Uid.eq(cUser.getSsId())).orderDesc(SystemMessageDomainDao.Properties.SortKey).list();
                                if (callback != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onMessagesLoaded(messages);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onLoadFailed();
                                    }
                                });
                            }
                        }
                    } else {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoadFailed();
                                }
                            });
                        }
                    }
                } else {
                    // Not logged in: the same query against uid 0.
                    if (systemMessageDomainDao == null) {
                        openDatabase(context);
                    }
                    if (systemMessageDomainDao == null) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoadFailed();
                                }
                            });
                        }
                    } else {
                        final List<SystemMessageDomain> messages = systemMessageDomainDao.queryBuilder().where(SystemMessageDomainDao.Properties.Uid.eq(0L)).orderDesc(SystemMessageDomainDao.Properties.SortKey).list();
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onMessagesLoaded(messages);
                                }
                            });
                        }
                    }
                }
            }
        };
        executor.execute(loadSystemMessageRunnable);
    }

    @Override
    public void markSystemMessagesRead(final SystemMessageCallback callback) {
        Runnable markSystemMessageReadedRunnable = new Runnable() {
            @Override
            public void run() {
                UserDomain currentUser = Sheng.getInstance().getCurrentUser();
                if (Sheng.getInstance().isLogin()) {
                    List<UserDomain> list = UserDaoImpl.this.queryUsers(currentUser);
                    if (list != null) {
                        if (list.size() > 0) {
                            UserDomain cUser = list.get(0);
                            if (systemMessageDomainDao == null) {
                                openDatabase(context);
                            }
                            if (systemMessageDomainDao == null) {
                                if (callback != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onPageFinish();
                                        }
                                    });
                                }
                            } else {
                                // Unsorted here, since ordering does not change which rows are
                                // marked.
                                List<SystemMessageDomain> messages = systemMessageDomainDao.queryBuilder().where(SystemMessageDomainDao.Properties.Uid.eq(cUser.getSsId())).list();
                                // An empty result updates nothing and still reports onPageStart.
                                for (SystemMessageDomain message : messages) {
                                    message.setIsRead(true);
                                    systemMessageDomainDao.update(message);
                                }
                                if (callback != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onPageStart();
                                        }
                                    });
                                }
                            }
                        } else {
                            // A missing stored user is reported with the same onPageStart as
                            // success, unlike save and load, which report it as failure.
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onPageStart();
                                    }
                                });
                            }
                        }
                    } else {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPageStart();
                                }
                            });
                        }
                    }
                } else {
                    if (systemMessageDomainDao == null) {
                        openDatabase(context);
                    }
                    if (systemMessageDomainDao == null) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPageFinish();
                                }
                            });
                        }
                    } else {
                        // Guest branch for uid 0. The descending sort does not affect which rows
                        // are marked.
                        List<SystemMessageDomain> messages = systemMessageDomainDao.queryBuilder().where(SystemMessageDomainDao.Properties.Uid.eq(0L)).orderDesc(SystemMessageDomainDao.Properties.SortKey).list();
                        for (SystemMessageDomain message : messages) {
                            message.setIsRead(true);
                            systemMessageDomainDao.update(message);
                        }
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPageStart();
                                }
                            });
                        }
                    }
                }
            }
        };
        executor.execute(markSystemMessageReadedRunnable);
    }

    @Override
    public void deleteSystemMessage(final SystemMessageDomain systemMessage, final SystemMessageCallback callback) {
        Runnable deleteSystemMessageRunnable = new Runnable() {
            @Override
            public void run() {
                if (systemMessageDomainDao == null) {
                    openDatabase(context);
                }
                if (systemMessageDomainDao == null) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNetworkError();
                            }
                        });
                    }
                } else {
                    // Runs on a pool thread. An exception here ends the task without any callback.
                    systemMessageDomainDao.delete(systemMessage);
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onEmpty();
                            }
                        });
                    }
                }
            }
        };
        executor.execute(deleteSystemMessageRunnable);
    }

    @Override
    public void clearSystemMessages(final SystemMessageCallback callback) {
        Runnable clearSystemMessagesRunnable = new Runnable() {
            @Override
            public void run() {
                UserDomain currentUser = Sheng.getInstance().getCurrentUser();
                if (Sheng.getInstance().isLogin()) {
                    List<UserDomain> list = UserDaoImpl.this.queryUsers(currentUser);
                    if (list != null) {
                        if (list.size() > 0) {
                            UserDomain cUser = list.get(0);
                            if (systemMessageDomainDao == null) {
                                openDatabase(context);
                            }
                            if (systemMessageDomainDao == null) {
                                if (callback != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onRefreshFinish();
                                        }
                                    });
                                }
                            } else {
                                // Loads the rows first because deleteInTx takes entities rather
                                // than a condition.
                                List<SystemMessageDomain> messages = systemMessageDomainDao.queryBuilder().where(SystemMessageDomainDao.Properties.Uid.eq(cUser.getSsId())).list();
                                systemMessageDomainDao.deleteInTx(messages);
                                if (callback != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onRefreshStart();
                                        }
                                    });
                                }
                            }
                        } else {
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onRefreshStart();
                                    }
                                });
                            }
                        }
                    } else {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRefreshStart();
                                }
                            });
                        }
                    }
                } else {
                    if (systemMessageDomainDao == null) {
                        openDatabase(context);
                    }
                    if (systemMessageDomainDao == null) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRefreshFinish();
                                }
                            });
                        }
                    } else {
                        // Guest branch: clears the messages filed under uid 0; the sort has no
                        // effect on what is deleted.
                        List<SystemMessageDomain> messages = systemMessageDomainDao.queryBuilder().where(SystemMessageDomainDao.Properties.Uid.eq(0L)).orderDesc(SystemMessageDomainDao.Properties.SortKey).list();
                        systemMessageDomainDao.deleteInTx(messages);
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRefreshStart();
                                }
                            });
                        }
                    }
                }
            }
        };
        executor.execute(clearSystemMessagesRunnable);
    }
}
