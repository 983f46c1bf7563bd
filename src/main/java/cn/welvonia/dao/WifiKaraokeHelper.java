/*
 * Database open helper whose upgrade hook logs the old and new schema versions, then hands the
 * database and the WifiKaraokeDomainDao class to the MigrationHelper singleton.
 */
package cn.welvonia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.welvonia.utils.Log;

import org.greenrobot.greendao.database.Database;

public class WifiKaraokeHelper extends DaoMaster.OpenHelper {
    public WifiKaraokeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.debugTagged("XYZ", "oldVersion:"+oldVersion+",newVersion"+newVersion);
        MigrationHelper.getInstance().migrate(db,WifiKaraokeDomainDao.class);
    }
}
