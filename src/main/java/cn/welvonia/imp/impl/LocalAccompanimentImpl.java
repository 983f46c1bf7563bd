/*
 * Queries the MediaStore on a single background thread for external audio flagged as music. Each
 * track whose name, artist and path find nothing through the DAO's findSongs is saved with the
 * current time as its add time. The DAO instance is fetched on the calling thread before the task
 * is queued.
 */
package cn.welvonia.imp.impl;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.welvonia.Sheng;
import cn.welvonia.dao.imp.impl.LocalKaraoDaoImpl;
import cn.welvonia.domain.LocalKaraokeDomain;
import cn.welvonia.imp.ILocalAccompanimentService;
import cn.welvonia.utils.Log;

/**
 * 扫描手机里的音乐, 把还没有记录的歌曲存进本地伴奏表(按歌名和歌手判断是否已有)
 */
public class LocalAccompanimentImpl implements ILocalAccompanimentService {
    /**
     * A single thread, so overlapping scans run one after another instead of both saving the same
     * songs.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void scanLocalSongs() {
        // Taken on the calling thread: the DAO's handler answers on the looper of its first caller.
        final LocalKaraoDaoImpl dao = LocalKaraoDaoImpl.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                scan(dao);
            }
        });
    }

    private void scan(LocalKaraoDaoImpl dao) {
        // The projection order fixes the column indexes read below: 0 is the title, 1 the artist,
        // 2 the file path.
        Cursor cursor = Sheng.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, null);
        // The query may return null, and then nothing is scanned.
        if (cursor == null) {
            return;
        }
        int saved = 0;
        try {
            while (cursor.moveToNext()) {
                LocalKaraokeDomain song = new LocalKaraokeDomain();
                song.setSongName(cursor.getString(0));
                song.setArtistName(cursor.getString(1));
                song.setKaraokeLocalFilePath(cursor.getString(2));
                // Only new songs get an add time and a save, so a rescan leaves existing rows
                // untouched.
                if (dao.findSongs(song).isEmpty()) {
                    song.setAddTime(System.currentTimeMillis());
                    dao.saveSong(song);
                    saved++;
                }
            }
        } finally {
            cursor.close();
        }
        Log.debug("scanLocalSongs saved " + saved);
    }
}
