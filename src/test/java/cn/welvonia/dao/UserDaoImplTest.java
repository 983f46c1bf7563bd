/*
 * Checks that UserDaoImpl keeps one stored record per account, with the later save winning, and
 * that system messages saved through it load back newest first. Message saves and loads are
 * asynchronous, so the test idles the main looper until the callback has fired the expected number
 * of times.
 */
package cn.welvonia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.Sheng;
import cn.welvonia.dao.callbak.SystemMessageCallback;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.domain.UserDomain;

@RunWith(RobolectricTestRunner.class)
public class UserDaoImplTest {

    private static UserDomain user(long ssId, String nickname) {
        UserDomain user = new UserDomain();
        user.setSsId(ssId);
        user.setNickname(nickname);
        return user;
    }

    @Test
    public void savedUserIsReplacedByTheNextSaveOfTheSameAccountAndMessagesComeBackNewestFirst() throws Exception {
        UserDaoImpl dao = UserDaoImpl.getInstance();
        assertEquals(1, dao.saveUser(user(7, "first")));
        // Saving the same account again still reports 1 and overwrites the nickname instead of
        // adding a row, as the single query result below confirms.
        assertEquals(1, dao.saveUser(user(7, "second")));
        assertEquals("second", dao.getUserDomain(7).getNickname());
        assertEquals(1, dao.queryUsers(user(7, null)).size());
        assertEquals(Sheng.getInstance().getCurrentUser().getSsId(), 7);
        // an account key is always set, so save cannot tell a new user from a stored one and refuses
        assertThrows(UnsupportedOperationException.class, () -> dao.getDaoSession().getUserDomainDao().save(user(8, "new")));

        final List<SystemMessageDomain> loaded = new ArrayList<>();
        final List<Boolean> saved = new ArrayList<>();
        SystemMessageCallback callback = new SystemMessageCallback() {
            @Override
            public void onLoadStart() {
                // The wait below treats two onLoadStart calls as both message saves having
                // reported.
                saved.add(true);
            }

            @Override
            public void onMessagesLoaded(List<SystemMessageDomain> domains) {
                loaded.addAll(domains);
            }
        };
        for (long date = 1; date <= 2; date++) {
            SystemMessageDomain message = new SystemMessageDomain();
            message.setTitle("notice " + date);
            message.setPublishDate(date);
            dao.saveSystemMessage(message, callback);
        }
        for (int i = 0; i < 200 && saved.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dao.loadSystemMessages(callback);
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, loaded.size());
        assertEquals("notice 2", loaded.get(0).getTitle());
        // The messages never had a uid set, so the 7 is filled in by the DAO and matches the saved
        // account.
        assertEquals(7, loaded.get(0).getUid());
    }
}
