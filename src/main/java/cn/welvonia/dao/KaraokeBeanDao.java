/*
 * Maps KaraokeBean objects to rows of the KARAOKE_BEAN table for greenDAO's AbstractDao, which
 * calls these hooks when it inserts, updates, loads and deletes. Properties fixes each field's
 * ordinal and column name, and createTable lays the columns out in that same order. bindValues
 * writes a field at parameter ordinal plus one, and readEntity reads it at cursor offset plus
 * ordinal, so all four have to change together. A null id lets SQLite assign the row id on insert,
 * and updateKeyAfterInsert copies that id back into the entity.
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

import cn.welvonia.domain.KaraokeBean;

/**
 * DAO for table "KARAOKE_BEAN": the accompaniments downloaded from the song library, with the local paths of their files.
 */
public class KaraokeBeanDao extends AbstractDao<KaraokeBean, Long> {

    public static final String TABLENAME = "KARAOKE_BEAN";

    /**
     * Column metadata used by queries such as where(Properties.OmId.eq(...)). The first argument
     * is the ordinal that bindValues and readEntity rely on, and only Id is marked as the primary
     * key, mapped to "_id".
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OmId = new Property(1, Integer.class, "omId", false, "OM_ID");
        public final static Property OmName = new Property(2, String.class, "omName", false, "OM_NAME");
        public final static Property SingerName = new Property(3, String.class, "singerName", false, "SINGER_NAME");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property AddDate = new Property(5, Long.class, "addDate", false, "ADD_DATE");
        public final static Property KaraokeLocalPath = new Property(6, String.class, "karaokeLocalPath", false, "KARAOKE_LOCAL_PATH");
        public final static Property LrcLocalPath = new Property(7, String.class, "lrcLocalPath", false, "LRC_LOCAL_PATH");
        public final static Property IntonationUrlLocalPath = new Property(8, String.class, "intonationUrlLocalPath", false, "INTONATION_URL_LOCAL_PATH");
    }

    public KaraokeBeanDao(DaoConfig config) {
        super(config);
    }

    public KaraokeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Every column besides _id is nullable, matching the boxed field types. AUTOINCREMENT
        // keeps SQLite from handing a deleted row's id to a new row. With ifNotExists false, the
        // call fails if the table already exists.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"KARAOKE_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"OM_ID\" INTEGER, \"OM_NAME\" TEXT, \"SINGER_NAME\" TEXT, \"TYPE\" INTEGER, \"ADD_DATE\" INTEGER, \"KARAOKE_LOCAL_PATH\" TEXT, \"LRC_LOCAL_PATH\" TEXT, \"INTONATION_URL_LOCAL_PATH\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KARAOKE_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KaraokeBean entity) {
        // The statement may be reused from an earlier entity, so bindings are cleared first. A
        // field left unbound below then goes in as NULL instead of the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so an insert lets SQLite choose the row id, for
        // example 12, which updateKeyAfterInsert then stores.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer omId = entity.getOmId();
        if (omId != null) {
            stmt.bindLong(2, omId);
        }
        String omName = entity.getOmName();
        if (omName != null) {
            stmt.bindString(3, omName);
        }
        String singerName = entity.getSingerName();
        if (singerName != null) {
            stmt.bindString(4, singerName);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
        Long addDate = entity.getAddDate();
        if (addDate != null) {
            stmt.bindLong(6, addDate);
        }
        String karaokeLocalPath = entity.getKaraokeLocalPath();
        if (karaokeLocalPath != null) {
            stmt.bindString(7, karaokeLocalPath);
        }
        String lrcLocalPath = entity.getLrcLocalPath();
        if (lrcLocalPath != null) {
            stmt.bindString(8, lrcLocalPath);
        }
        String intonationUrlLocalPath = entity.getIntonationUrlLocalPath();
        if (intonationUrlLocalPath != null) {
            stmt.bindString(9, intonationUrlLocalPath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KaraokeBean entity) {
        // Adapts a plain Android statement so both paths share the binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public KaraokeBean readEntity(Cursor cursor, int offset) {
        KaraokeBean entity = new KaraokeBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KaraokeBean entity, int offset) {
        // offset is where this entity's first column sits in the cursor, and each field is read at
        // offset plus its ordinal; with offset 0, SINGER_NAME is column 3. A SQL NULL becomes a
        // Java null rather than 0 or an empty string.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setOmId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOmName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSingerName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAddDate(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setKaraokeLocalPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLrcLocalPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIntonationUrlLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(KaraokeBean entity, long rowId) {
        // Writes the new row id back into the entity, so later update or delete calls on the same
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KaraokeBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(KaraokeBean entity) {
        // A null id marks an entity not yet inserted; greenDAO's save() uses this to choose
        // between insert and update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
