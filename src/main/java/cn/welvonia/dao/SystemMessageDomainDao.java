/*
 * Maps SystemMessageDomain objects to SYSTEM_MESSAGE_DOMAIN rows for greenDAO. uid, the publish
 * date and the read flag are primitives held in NOT NULL columns and are always bound, while title
 * and content may be NULL. Each field's ordinal in Properties sets its column in createTable, its
 * parameter (ordinal plus one) in bindValues and its cursor slot (offset plus ordinal) in
 * readEntity.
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

import cn.welvonia.domain.SystemMessageDomain;

/**
 * DAO for table "SYSTEM_MESSAGE_DOMAIN": the system messages of each user (uid 0 for a guest), newest first.
 */
public class SystemMessageDomainDao extends AbstractDao<SystemMessageDomain, Long> {

    public static final String TABLENAME = "SYSTEM_MESSAGE_DOMAIN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, long.class, "uid", false, "UID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        /**
         * SortKey is stored in PUBLISH_DATE and is set and read through getPublishDate and
         * setPublishDate. IsRead is a boolean kept in an INTEGER column.
         */
        public final static Property SortKey = new Property(4, long.class, "sortKey", false, "PUBLISH_DATE");
        public final static Property IsRead = new Property(5, boolean.class, "isRead", false, "IS_READ");
    }

    public SystemMessageDomainDao(DaoConfig config) {
        super(config);
    }

    public SystemMessageDomainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SYSTEM_MESSAGE_DOMAIN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"UID\" INTEGER NOT NULL, \"TITLE\" TEXT, \"CONTENT\" TEXT, \"PUBLISH_DATE\" INTEGER NOT NULL, \"IS_READ\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYSTEM_MESSAGE_DOMAIN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SystemMessageDomain entity) {
        // Clears an earlier entity's values, so a null title or content binds as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUid());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getPublishDate());
        // The flag is written as 1 for true and 0 for false; readEntity turns any non-zero value
        // back into true.
        stmt.bindLong(6, entity.getIsRead() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SystemMessageDomain entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SystemMessageDomain readEntity(Cursor cursor, int offset) {
        SystemMessageDomain entity = new SystemMessageDomain();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SystemMessageDomain entity, int offset) {
        // Only the nullable columns are checked with isNull. UID, PUBLISH_DATE and IS_READ are NOT
        // NULL and are read directly; with offset 0, PUBLISH_DATE is column 4.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPublishDate(cursor.getLong(offset + 4));
        entity.setIsRead(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(SystemMessageDomain entity, long rowId) {
        // Sets the id SQLite assigned, so update and delete on this object reach the new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SystemMessageDomain entity) {
        // Returns null for a null entity instead of throwing, and also returns null for an entity
        // that was never inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SystemMessageDomain entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO's update calls write changed fields back to the row.
        return true;
    }
}
