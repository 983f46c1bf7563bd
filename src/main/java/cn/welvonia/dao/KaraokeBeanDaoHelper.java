package cn.welvonia.dao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.util.List;

import cn.welvonia.Sheng;
import cn.welvonia.domain.KaraokeBean;
import cn.welvonia.domain.KaraokeDomain;

/**
 * The accompaniments downloaded from the song library ("karaoke_bean" database): a song's row
 * collects the local paths of its accompaniment, lyric and intonation files as each download ends.
 */
public class KaraokeBeanDaoHelper {
    private static KaraokeBeanDaoHelper instance;
    private final KaraokeBeanDao dao;

    private KaraokeBeanDaoHelper() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(Sheng.getInstance(), "karaoke_bean", null) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                MigrationHelper.getInstance().migrate(db, KaraokeBeanDao.class);
            }
        };
        SQLiteDatabase database = helper.getWritableDatabase();
        dao = new DaoMaster(database).newSession().getKaraokeBeanDao();
    }

    public static synchronized KaraokeBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new KaraokeBeanDaoHelper();
        }
        return instance;
    }

    /** The stored song with this library id, or null. */
    public KaraokeBean findByOmId(int omId) {
        List<KaraokeBean> list = dao.queryBuilder().where(KaraokeBeanDao.Properties.OmId.eq(omId)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every stored song, newest first. */
    public List<KaraokeBean> loadAll() {
        return dao.queryBuilder().orderDesc(KaraokeBeanDao.Properties.AddDate).list();
    }

    /** Deletes the song's row and its files; 1 when a row was deleted, else 0. */
    public long delete(Long id) {
        KaraokeBean bean = dao.load(id);
        if (bean == null) {
            return 0;
        }
        for (String path : new String[]{bean.getKaraokeLocalPath(), bean.getLrcLocalPath(), bean.getIntonationUrlLocalPath()}) {
            if (path != null) {
                new File(path).delete();
            }
        }
        dao.delete(bean);
        return 1;
    }

    /** Records that url, one of the song's files, now stands at localPath. */
    public synchronized void saveDownloaded(KaraokeDomain song, String url, String localPath) {
        KaraokeBean bean = findByOmId(song.getOmId());
        if (bean == null) {
            bean = new KaraokeBean();
            bean.setOmId(song.getOmId());
            bean.setOmName(song.getOmName());
            bean.setSingerName(song.getSingerName());
            bean.setType(song.getType());
        }
        bean.setAddDate(System.currentTimeMillis());
        if (url.equals(song.getKaraokeUrl())) {
            bean.setKaraokeLocalPath(localPath);
        } else if (url.equals(song.getLrc())) {
            bean.setLrcLocalPath(localPath);
        } else if (url.equals(song.getIntonationUrl())) {
            bean.setIntonationUrlLocalPath(localPath);
        }
        dao.insertOrReplace(bean);
    }
}
