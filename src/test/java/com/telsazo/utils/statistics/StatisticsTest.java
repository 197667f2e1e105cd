/*
 * Feeds StatisticsUtils a reading session across two pages, saves it into a book folder under the
 * magazine directory and reads it back as JSON through AppUtils.readStatistics. saveLog both
 * writes the counts and clears them, so a second save right after it holds no pages.
 */
package com.telsazo.utils.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.belrovio.kwave.book.config.AppConfig;
import com.belrovio.kwave.book.manager.AppUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void recordsReadingIntoTheFileTheStoreShellSends() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File bookDir = new File(AppConfig.getMagazineDir(context), "book7");
        bookDir.mkdirs();
        // reset clears earlier counts, and initStartTime must come before any records; startTime
        // is checked below only as a 14-character string.
        StatisticsUtils.reset();
        StatisticsUtils.initStartTime();
        StatisticsUtils.enterPage(0, "p0");
        StatisticsUtils.recordAction(0, "button");
        StatisticsUtils.recordAction(0, "button");
        StatisticsUtils.countClick(0, 1);
        StatisticsUtils.addVideo(0, "m.mp4", 5, 10);
        StatisticsUtils.addSns(0, "com.example.share", "Share");
        StatisticsUtils.enterPage(1, "p1");
        // An action on page 5, which was never entered, adds no page: the log still lists only p0
        // and p1.
        StatisticsUtils.recordAction(5, "never entered");
        StatisticsUtils.saveLog(bookDir.getPath());

        JSONObject log = new JSONObject(AppUtils.readStatistics(context, "book7"));
        assertEquals(14, log.getString("startTime").length());
        assertEquals(2, log.getJSONArray("pages").length());
        JSONObject first = log.getJSONArray("pages").getJSONObject(0);
        assertEquals("p0", first.getString("id"));
        // p0 was entered once, and its two identical "button" actions merge into one entry with
        // count 2.
        assertEquals(1, first.getInt("count"));
        assertEquals(1, first.getInt("scrap"));
        assertEquals("button", first.getJSONArray("action").getJSONObject(0).getString("name"));
        assertEquals(2, first.getJSONArray("action").getJSONObject(0).getInt("count"));
        assertEquals("m.mp4", first.getJSONArray("video").getJSONObject(0).getString("name"));
        assertEquals("com.example.share", first.getJSONArray("sns").getJSONObject(0).getString("key_id"));

        // The counts are gone once saved; the next save holds no pages.
        StatisticsUtils.saveLog(bookDir.getPath());
        assertFalse(new JSONObject(AppUtils.readStatistics(context, "book7")).getJSONArray("pages").length() > 0);
    }
}
