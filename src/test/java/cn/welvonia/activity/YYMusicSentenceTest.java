/*
 * Unit checks for lyric lines and the lyric parser: a line's time span and fading, the colour
 * blended after the line ends, and that an offset from one parsed file does not carry into the
 * next.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.welvonia.activity.ipresenter.YYMusicLyricParser;

/**
 * The Config line uses a plain Application instead of the app's own, so these checks run without
 * the app's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YYMusicSentenceTest {

    @Test
    public void lineFadesOnlyOutsideItsSpanInTheUpperHalf() {
        YYMusicSentence line = new YYMusicSentence(null, 1000, 2000);

        // The span is inclusive at its end: 2000 is in time, 2001 is not. A null content reads
        // back as an empty string.
        assertTrue(line.isInTime(2000));
        assertFalse(line.isInTime(2001));
        assertEquals("", line.getContent());
        // Inside the span the alpha is 150. At 3000 it drops to 120 with the arguments 10 and 2,
        // but stays 150 with 10 and 6.
        assertEquals(150, line.getBestAplhaValue(1500, 10, 2));
        assertEquals(120, line.getBestAplhaValue(3000, 10, 2));
        assertEquals(150, line.getBestAplhaValue(3000, 10, 6));
    }

    @Test
    public void outColorBlendsOverTheFirstFifthAfterTheLine() {
        YYMusicSentence line = new YYMusicSentence("la", 0, 1000);
        int last = Color.rgb(200, 0, 0);
        int music = Color.rgb(100, 0, 0);

        // The line ends at 1000, and a fifth of its 1000 ms is 200 ms. 1100 is halfway through
        // that window, so red sits halfway from 200 to 100, at 150. By 1500 the colour is the
        // music colour.
        assertEquals(Color.rgb(150, 0, 0), line.getBestOutColor(last, music, 0, 1100));
        assertEquals(music, line.getBestOutColor(last, music, 0, 1500));
    }

    @Test
    public void aSecondSongKeepsItsOwnTimesAfterASongWithAnOffset() throws Exception {
        YYMusicLyricParser parser = new YYMusicLyricParser();
        assertTrue(parser.parse(lyrics("[offset:500]\n[00:01.00]one\n"), ""));
        // The first line at one second, shifted by the 500 offset, is expected at 500.
        assertEquals(500, parser.getSentenceList().get(0).getFromTime());

        assertTrue(parser.parse(lyrics("[00:02.00]two\n"), ""));
        // This file has no offset, so two seconds must stay 2000 rather than pick up the earlier
        // 500.
        assertEquals(2000, parser.getSentenceList().get(0).getFromTime());
    }

    /**
     * Writes the text as UTF-8 to a new temp .lrc file and returns its path, because parse takes a
     * file path.
     */
    private static String lyrics(String text) throws Exception {
        File file = File.createTempFile("song", ".lrc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file.getPath();
    }
}
