/*
 * getConstellation(2, 20) is still Pisces while (2, 21) is already Aries, so a sign's first day
 * belongs to it; (11, 22) gives Capricorn.
 */
package cn.welvonia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void constellationChangesOnItsFirstDay() {
        assertEquals("双鱼座", StringUtils.getConstellation(2, 20));
        assertEquals("白羊座", StringUtils.getConstellation(2, 21));
        assertEquals("摩羯座", StringUtils.getConstellation(11, 22));
    }
}
