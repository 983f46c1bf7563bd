/*
 * Checks two static helpers: the skill price label, whose unit depends on the skill type, and the
 * merge of fresh profile data into the session user.
 */
package cn.welvonia.domain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import cn.welvonia.domain.UserDomain;

public class UserDomainUtilTest {

    @Test
    public void skillPriceShowsMinutesOnlyForTimedSkills() {
        assertEquals("10K币/30分钟", UserDomainUtil.formatSkillPrice(10, 2, 30));
        // Type 0 ignores the 30 minutes and gets the per-song unit instead.
        assertEquals("8K币/首", UserDomainUtil.formatSkillPrice(8, 0, 30));
    }

    @Test
    public void updateUserInfoKeepsLoginFieldsOfSessionUser() {
        UserDomain session = new UserDomain();
        session.setSsId(7);
        session.setToken("tok");
        session.setNickname("old");
        UserDomain fresh = new UserDomain();
        fresh.setNickname("new");
        fresh.setVip(3);

        UserDomain merged = UserDomainUtil.updateUserInfo(session, fresh);

        // The merge writes into the session object and returns that same object. Fields the fresh
        // copy lacks, the token and the account id, therefore survive.
        assertSame(session, merged);
        assertEquals("new", merged.getNickname());
        assertEquals(3, merged.getVip());
        assertEquals("tok", merged.getToken());
        assertEquals(7, merged.getSsId());
    }
}
