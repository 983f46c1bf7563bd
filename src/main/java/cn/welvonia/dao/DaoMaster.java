/*
 * Ties the greenDAO schema, at version 1, to the six entity DAOs. The constructor registers each
 * DAO class so daoConfigMap holds its config, and newSession hands that map to a DaoSession.
 * OpenHelper builds every table through createAllTables when the database is first created, while
 * what an upgrade does is left to its subclasses.
 */
package cn.welvonia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the local database schema: knows every DAO class and creates or drops their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to both the helper and AbstractDaoMaster; raising it is what makes the helper run an
     * upgrade on an existing database.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true, tables that already exist are skipped; the helper passes false
     * because a fresh database has none.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        UserDomainDao.createTable(db, ifNotExists);
        SystemMessageDomainDao.createTable(db, ifNotExists);
        LocalKaraokeDomainDao.createTable(db, ifNotExists);
        WifiKaraokeDomainDao.createTable(db, ifNotExists);
        MusicModelDomainDao.createTable(db, ifNotExists);
        KaraokeBeanDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each DAO class must be registered here, or DaoSession's lookup of its config fails; the
     * order matches createAllTables.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDomainDao.class);
        registerDaoClass(SystemMessageDomainDao.class);
        registerDaoClass(LocalKaraokeDomainDao.class);
        registerDaoClass(WifiKaraokeDomainDao.class);
        registerDaoClass(MusicModelDomainDao.class);
        registerDaoClass(KaraokeBeanDao.class);
    }

    public DaoSession newSession() {
        // The default Session scope caches entities by key, so loading the same row twice in one
        // session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open; subclasses decide what an upgrade does.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
