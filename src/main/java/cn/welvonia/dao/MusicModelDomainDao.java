/*
 * Maps MusicModelDomain objects to MUSIC_MODEL_DOMAIN rows for greenDAO. Three fields are
 * primitives (userSsid, sortOrder and isNetSong), so their columns are NOT NULL and are bound and
 * read without null checks. The id and the strings stay nullable. Column order is shared by
 * Properties, createTable, bindValues and readEntity.
 */
package cn.welvonia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.welvonia.domain.MusicModelDomain;

/**
 * DAO for table "MUSIC_MODEL_DOMAIN": the songs a user shares, newest pinned first.
 */
public class MusicModelDomainDao extends AbstractDao<MusicModelDomain, Long> {

    public static final String TABLENAME = "MUSIC_MODEL_DOMAIN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * UserSsid is a primitive long stored in SS_ID and accessed through getSsId and setSsId.
         * SortOrder likewise lives in TOP_DATE and goes through getTopDate and setTopDate.
         */
        public final static Property UserSsid = new Property(1, long.class, "userSsid", false, "SS_ID");
        public final static Property ProfilePath = new Property(2, String.class, "profilePath", false, "PROFILE_PATH");
        public final static Property AccId = new Property(3, String.class, "accId", false, "ACC_ID");
        public final static Property MusicName = new Property(4, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property MusicUrl = new Property(5, String.class, "musicUrl", false, "MUSIC_URL");
        public final static Property SortOrder = new Property(6, long.class, "sortOrder", false, "TOP_DATE");
        public final static Property IsNetSong = new Property(7, boolean.class, "isNetSong", false, "IS_NET_SONG");
    }

    public MusicModelDomainDao(DaoConfig config) {
        super(config);
    }

    public MusicModelDomainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // When MigrationHelper adds one of these NOT NULL columns to an older table, it fills the
        // existing rows with 0, which reads back as 0 or false.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MUSIC_MODEL_DOMAIN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"SS_ID\" INTEGER NOT NULL, \"PROFILE_PATH\" TEXT, \"ACC_ID\" TEXT, \"MUSIC_NAME\" TEXT, \"MUSIC_URL\" TEXT, \"TOP_DATE\" INTEGER NOT NULL, \"IS_NET_SONG\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_MODEL_DOMAIN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicModelDomain entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A primitive has no null case, so SS_ID is always bound and its NOT NULL constraint is
        // met.
        stmt.bindLong(2, entity.getSsId());
        String profilePath = entity.getProfilePath();
        if (profilePath != null) {
            stmt.bindString(3, profilePath);
        }
        String accId = entity.getAccId();
        if (accId != null) {
            stmt.bindString(4, accId);
        }
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(5, musicName);
        }
        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(6, musicUrl);
        }
        stmt.bindLong(7, entity.getTopDate());
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        stmt.bindLong(8, entity.getIsNetSong() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicModelDomain entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MusicModelDomain readEntity(Cursor cursor, int offset) {
        MusicModelDomain entity = new MusicModelDomain();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicModelDomain entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // No isNull check here: SS_ID is declared NOT NULL, so the row always holds a number.
        entity.setSsId(cursor.getLong(offset + 1));
        entity.setProfilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMusicName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTopDate(cursor.getLong(offset + 6));
        // Any non-zero stored value reads as true; 1 gives true and 0 gives false.
        entity.setIsNetSong(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicModelDomain entity, long rowId) {
        // Copies the assigned row id back into the entity; for example, the first insert into a
        // fresh table yields 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicModelDomain entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MusicModelDomain entity) {
        // A null id means the entity has not been inserted yet; greenDAO's save() uses this to
        // choose between insert and update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
