/*
 * Exercises three singleton DAOs against the app's database. Shared songs are filtered by the
 * logged-in account and ordered by top date, local accompaniments are matched by song and artist
 * and listed newest first, and Wi-Fi uploads are listed newest first. Loads report through
 * callbacks, so each check goes through waitFor, which idles the main looper until results arrive.
 * A further test builds the shared-song table without its flag column and runs the migration
 * helper over it.
 */
package cn.welvonia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.dao.callbak.LocalKaraokeCallback;
import cn.welvonia.dao.callbak.ShareMusicCallback;
import cn.welvonia.dao.callbak.WifiKaraokeCallback;
import cn.welvonia.dao.imp.impl.LocalKaraoDaoImpl;
import cn.welvonia.dao.imp.impl.ShareMusicDaoImpl;
import cn.welvonia.dao.imp.impl.WifiKaraoDaoImpl;
import cn.welvonia.domain.LocalKaraokeDomain;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.domain.WifiKaraokeDomain;
import cn.welvonia.utils.AppConfig;

/** The song stores: shared songs, local accompaniments and songs uploaded over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class SongDaoImplTest {

    @Test
    public void sharedSongsLoadForTheLoggedInUserPinnedFirstAndAGoneOneIsRemoved() throws Exception {
        // Loads keep only songs whose account matches this id, which is why the account-8 song
        // never shows up.
        AppConfig.setLoginUserSsid(7);
        ShareMusicDaoImpl dao = ShareMusicDaoImpl.getInstance();
        // The seventh argument is the top date, and loads list the higher one first, so newer (2)
        // comes before older (1).
        MusicModelDomain older = new MusicModelDomain(null, 7, null, "acc7", "older", "/sdcard/older.mp3", 1, false);
        dao.saveMusic(older);
        dao.saveMusic(new MusicModelDomain(null, 7, null, "acc7", "newer", "/sdcard/newer.mp3", 2, false));
        dao.saveMusic(new MusicModelDomain(null, 8, null, "acc8", "someone else's", "/sdcard/other.mp3", 3, false));
        assertEquals(Arrays.asList("newer", "older"), sharedNames(dao));

        // Raising older's top date to 4, above newer's 2, must swap the order once updateTopDate
        // writes it back.
        older.setTopDate(4);
        dao.updateTopDate(older);
        assertEquals(Arrays.asList("older", "newer"), sharedNames(dao));

        // deleteMusic returns the number of rows removed, and exactly one matches.
        assertEquals(1, dao.deleteMusic(older));
        assertEquals(Arrays.asList("newer"), sharedNames(dao));
    }

    @Test
    public void localSongsAreFoundByNameAndArtistAndLoadNewestFirst() throws Exception {
        LocalKaraoDaoImpl dao = LocalKaraoDaoImpl.getInstance();
        LocalKaraokeDomain first = local("晴天", "周杰伦", 1L);
        assertTrue(dao.saveSong(first) > 0);
        dao.saveSong(local("晴天", "别人", 2L));
        dao.saveSong(local("稻香", "周杰伦", 3L));
        // Of three saved songs only one has both this name and this artist, so the lookup needs
        // both fields to match; the null add time does not narrow it.
        assertEquals(1, dao.findSongs(local("晴天", "周杰伦", null)).size());

        dao.deleteSong(first);
        final List<String> loaded = new ArrayList<>();
        dao.loadAllSongs(new LocalKaraokeCallback() {
            @Override
            public void onAllLoaded(List<LocalKaraokeDomain> domains) {
                for (LocalKaraokeDomain song : domains) {
                    loaded.add(song.getSongName() + "/" + song.getArtistName());
                }
            }
        });
        waitFor(loaded);
        // With the first song deleted, the two that remain come back by add time, 3 before 2.
        assertEquals(Arrays.asList("稻香/周杰伦", "晴天/别人"), loaded);
    }

    @Test
    public void wifiSongsAreStoredNewestFirstAndDeleted() throws Exception {
        WifiKaraoDaoImpl dao = WifiKaraoDaoImpl.getInstance();
        WifiKaraokeDomain first = wifi("first.mp3", 1L);
        assertTrue(dao.saveSong(first) > 0);
        dao.saveSong(wifi("second.mp3", 2L));
        dao.saveSong(wifi("third.mp3", 3L));
        assertEquals(1, dao.deleteSong(first));

        final List<String> loaded = new ArrayList<>();
        dao.loadSongs(new WifiKaraokeCallback() {
            @Override
            public void onAllLoaded(List<WifiKaraokeDomain> domains) {
                for (WifiKaraokeDomain song : domains) {
                    loaded.add(song.getSongName());
                }
            }
        });
        waitFor(loaded);
        // The deleted first upload is gone, and the other two come back by add time, 3 before 2.
        assertEquals(Arrays.asList("third.mp3", "second.mp3"), loaded);
    }

    @Test
    public void anUpgradeAddingAFlagColumnKeepsTheSharedSongs() throws Exception {
        // A null path gives an in-memory database, so the old schema below exists only for this
        // test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // This table lacks the IS_NET_SONG column, so migrate must add that column while keeping
        // the existing row.
        db.execSQL("CREATE TABLE \"MUSIC_MODEL_DOMAIN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"SS_ID\" INTEGER NOT NULL, \"PROFILE_PATH\" TEXT, \"ACC_ID\" TEXT, \"MUSIC_NAME\" TEXT, \"MUSIC_URL\" TEXT, \"TOP_DATE\" INTEGER NOT NULL)");
        db.execSQL("INSERT INTO \"MUSIC_MODEL_DOMAIN\" (\"SS_ID\", \"MUSIC_NAME\", \"MUSIC_URL\", \"TOP_DATE\") VALUES (7, 'old', '/sdcard/old.mp3', 1)");

        MigrationHelper.getInstance().migrate(new StandardDatabase(db), MusicModelDomainDao.class);

        Cursor cursor = db.rawQuery("SELECT \"MUSIC_NAME\", \"IS_NET_SONG\" FROM \"MUSIC_MODEL_DOMAIN\"", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("old", cursor.getString(0));
        // The added column reads 0 for the row that predates it, and the count of 1 shows the row
        // was carried over, neither dropped nor duplicated.
        assertEquals(0, cursor.getInt(1));
        assertEquals(1, cursor.getCount());
        cursor.close();
        db.close();
    }

    private static List<String> sharedNames(ShareMusicDaoImpl dao) throws Exception {
        final List<String> loaded = new ArrayList<>();
        dao.loadMusic(new ShareMusicCallback() {
            @Override
            public void onLoaded(List<MusicModelDomain> domains) {
                for (MusicModelDomain song : domains) {
                    loaded.add(song.getMusicName());
                }
            }
        });
        waitFor(loaded);
        return loaded;
    }

    private static LocalKaraokeDomain local(String name, String artist, Long addTime) {
        LocalKaraokeDomain song = new LocalKaraokeDomain();
        song.setSongName(name);
        song.setArtistName(artist);
        song.setAddTime(addTime);
        return song;
    }

    private static WifiKaraokeDomain wifi(String name, Long addTime) {
        WifiKaraokeDomain song = new WifiKaraokeDomain();
        song.setSongName(name);
        song.setKaraokeLocalFilePath("/sdcard/mchang/pcsongs/" + name);
        song.setAddTime(addTime);
        return song;
    }

    /**
     * Polls up to 200 times at 10 ms each, about two seconds, idling the main looper each round so
     * that callbacks posted there run. It stops as soon as the list has entries; on timeout it
     * returns quietly, and the caller's assertion then fails on the empty list.
     */
    private static void waitFor(List<String> loaded) throws InterruptedException {
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
