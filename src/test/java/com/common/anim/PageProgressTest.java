/*
 * Tests the progress circle of a single ActionPageView built with no viewer around it. A stub
 * download service accepts every path update. Raising the page adds a CircleProgressView child
 * that spins until the first progress report. Then the circle stops and shows the downloaded share
 * as a percentage, and it is hidden once the share reaches 100.
 */
package com.common.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.utils.download.MSPSBackGroundDownloadManager;
import com.telsazo.viewer.preset.ActionPageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The circle on a page that is still downloading, as ActionPageView drives it. */
@RunWith(RobolectricTestRunner.class)
public class PageProgressTest {

    @After
    public void hidePages() {
        // showHidden is static and so outlives this test; resetting it keeps it from leaking into
        // other tests that run in the same process.
        PageViewerBase.showHidden = false;
    }

    @Test
    public void aDownloadingPageSpinsThenShowsItsShareAndHidesItWhenDone() {
        PageViewerBase.showHidden = true;
        ActionPageView page = new ActionPageView(RuntimeEnvironment.getApplication());
        page.pageInfo.index = 0;
        // The download service takes the page's request.
        page.setDownloadService(new MSPSBackGroundDownloadManager() {
            @Override
            public boolean updateTaskPath(int requestIndex, String pagePath) {
                // Returning true accepts the page's request, so the page goes on as if its
                // download had been queued.
                return true;
            }
        });

        page.raise();
        CircleProgressView circle = null;
        // If no child is a CircleProgressView, circle stays null and the first assertion fails
        // with a NullPointerException.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof CircleProgressView) {
                circle = (CircleProgressView) page.getChildAt(i);
            }
        }
        // Before any progress report the circle is indeterminate and animating.
        assertTrue(circle.isInfinity());
        assertFalse(circle.stopped);
        assertEquals(View.VISIBLE, circle.getVisibility());

        // 512 of 2048 bytes is 512 * 100 / 2048 = 25 percent.
        page.onProgress(512, 2048);
        assertFalse(circle.isInfinity());
        assertTrue(circle.stopped);
        assertEquals(25, circle.progress);

        // A reload starts the page over: no share reported yet.
        page.reloadPages();
        // A progress of -1 marks that no share has been reported since the reload.
        assertEquals(-1, circle.progress);

        page.onProgress(2048, 2048);
        assertEquals(100, circle.progress);
        // At 100 percent the circle stays in the page but turns invisible.
        assertEquals(View.INVISIBLE, circle.getVisibility());
    }
}
