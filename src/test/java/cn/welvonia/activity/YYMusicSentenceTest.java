package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YYMusicSentenceTest {

    @Test
    public void lineFadesOnlyOutsideItsSpanInTheUpperHalf() {
        YYMusicSentence line = new YYMusicSentence(null, 1000, 2000);

        assertTrue(line.isInTime(2000));
        assertFalse(line.isInTime(2001));
        assertEquals("", line.getContent());
        assertEquals(150, line.getBestAplhaValue(1500, 10, 2));
        assertEquals(120, line.getBestAplhaValue(3000, 10, 2));
        assertEquals(150, line.getBestAplhaValue(3000, 10, 6));
    }

    @Test
    public void outColorBlendsOverTheFirstFifthAfterTheLine() {
        YYMusicSentence line = new YYMusicSentence("la", 0, 1000);
        int last = Color.rgb(200, 0, 0);
        int music = Color.rgb(100, 0, 0);

        assertEquals(Color.rgb(150, 0, 0), line.getBestOutColor(last, music, 0, 1100));
        assertEquals(music, line.getBestOutColor(last, music, 0, 1500));
    }
}
