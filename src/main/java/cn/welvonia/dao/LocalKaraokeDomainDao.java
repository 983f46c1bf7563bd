/*
 * Maps LocalKaraokeDomain objects to LOCAL_KARAOKE_DOMAIN rows for greenDAO. The five Properties
 * ordinals, the column order in createTable, the 1-based positions in bindValues and the cursor
 * offsets in readEntity all follow one order, so a new column has to be added in all four places.
 * The id is a SQLite row id: it is assigned on insert when null and written back by
 * updateKeyAfterInsert.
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

import cn.welvonia.domain.LocalKaraokeDomain;

/**
 * DAO for table "LOCAL_KARAOKE_DOMAIN": the accompaniments stored on the phone, newest first.
 */
public class LocalKaraokeDomainDao extends AbstractDao<LocalKaraokeDomain, Long> {

    public static final String TABLENAME = "LOCAL_KARAOKE_DOMAIN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongName = new Property(1, String.class, "songName", false, "SONG_NAME");
        public final static Property ArtistName = new Property(2, String.class, "artistName", false, "ARTIST_NAME");
        public final static Property KaraokeLocalFilePath = new Property(3, String.class, "karaokeLocalFilePath", false, "KARAOKE_LOCAL_FILE_PATH");
        /**
         * The property is named SortOrder but is stored in ADD_TIME and is bound and read through
         * the entity's getAddTime and setAddTime. Queries that order by it order by ADD_TIME.
         */
        public final static Property SortOrder = new Property(4, Long.class, "sortOrder", false, "ADD_TIME");
    }

    public LocalKaraokeDomainDao(DaoConfig config) {
        super(config);
    }

    public LocalKaraokeDomainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // All columns but _id may hold NULL, so an entity with only some fields set still inserts.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"LOCAL_KARAOKE_DOMAIN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"SONG_NAME\" TEXT, \"ARTIST_NAME\" TEXT, \"KARAOKE_LOCAL_FILE_PATH\" TEXT, \"ADD_TIME\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_KARAOKE_DOMAIN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalKaraokeDomain entity) {
        // Clearing first makes every skipped null field bind as NULL, not a value left over from
        // the statement's last use.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String songName = entity.getSongName();
        if (songName != null) {
            stmt.bindString(2, songName);
        }
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(3, artistName);
        }
        String karaokeLocalFilePath = entity.getKaraokeLocalFilePath();
        if (karaokeLocalFilePath != null) {
            stmt.bindString(4, karaokeLocalFilePath);
        }
        // A null add time leaves ADD_TIME NULL. SQLite sorts NULL below every number, so in a
        // descending order such rows come last.
        Long sortOrder = entity.getAddTime();
        if (sortOrder != null) {
            stmt.bindLong(5, sortOrder);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalKaraokeDomain entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LocalKaraokeDomain readEntity(Cursor cursor, int offset) {
        LocalKaraokeDomain entity = new LocalKaraokeDomain();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalKaraokeDomain entity, int offset) {
        // Fields are read at offset plus their ordinal; with offset 0, KARAOKE_LOCAL_FILE_PATH is
        // column 3. Each isNull check keeps a missing value null instead of an empty string or 0.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSongName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArtistName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKaraokeLocalFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocalKaraokeDomain entity, long rowId) {
        // Stores the row id SQLite assigned, so the object now refers to its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalKaraokeDomain entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocalKaraokeDomain entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
