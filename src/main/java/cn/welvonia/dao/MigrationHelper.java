package cn.welvonia.dao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Carries the rows of each given DAO's table over a schema change: the old table is renamed, the
 * new one created, the columns that both have are copied, and the old table dropped.
 */
public class MigrationHelper {
    private static final MigrationHelper instance = new MigrationHelper();

    public static MigrationHelper getInstance() {
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String old = table + "_OLD";
            List<String> oldColumns = new ArrayList<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            try {
                while (cursor.moveToNext()) {
                    oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            if (!oldColumns.isEmpty()) {
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + old + "\"");
            }
            try {
                // ifNotExists is false because the rename has just moved any existing table out of
                // the way; an exception here means the create itself failed.
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
            } catch (Exception e) {
                throw new IllegalStateException("can't create " + table, e);
            }
            if (!oldColumns.isEmpty()) {
                List<String> common = new ArrayList<>(Arrays.asList(config.allColumns));
                // Keeps the new schema's columns that the old table also had, in the new schema's
                // order; columns the new schema dropped are left out.
                common.retainAll(oldColumns);
                StringBuilder columns = new StringBuilder();
                StringBuilder values = new StringBuilder();
                for (String column : common) {
                    columns.append(columns.length() == 0 ? "" : ",").append('"').append(column).append('"');
                    values.append(values.length() == 0 ? "" : ",").append('"').append(column).append('"');
                }
                if (columns.length() > 0) {
                    for (Property property : config.properties) {
                        // New primitive fields get NOT NULL columns with no default, so they are
                        // filled with 0. For example, adding IS_NET_SONG gives INSERT ...
                        // ("_id",...,"IS_NET_SONG") SELECT "_id",...,0. New boxed fields are left
                        // NULL.
                        if (!oldColumns.contains(property.columnName) && property.type.isPrimitive()) {
                            columns.append(",\"").append(property.columnName).append('"');
                            values.append(",0");
                        }
                    }
                    db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + values + " FROM \"" + old + "\"");
                }
                // Runs even when no column was shared, and in that case the old rows are not
                // carried over.
                db.execSQL("DROP TABLE \"" + old + "\"");
            }
        }
    }
}
