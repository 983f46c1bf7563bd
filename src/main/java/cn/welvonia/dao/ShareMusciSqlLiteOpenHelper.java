package cn.welvonia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper whose upgrade hook passes the schema change to MigrationHelper for MusicModelDomainDao.
 */
public class ShareMusciSqlLiteOpenHelper extends DaoMaster.OpenHelper {
    public ShareMusciSqlLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.getInstance().migrate(db, MusicModelDomainDao.class);
    }
}
