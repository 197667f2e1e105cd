/*
 * Runs under a 360x640 dp xhdpi screen, which is 720x1280 pixels at density 2. Each test writes a
 * minimal book XML holding only a frame element and parses it into the shared BookBase instance.
 * It then checks the zoom the parser chose and how it set the activity's orientation and window
 * flags.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MSPSParserContent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** The screen metrics that Size keeps, as the viewer reads them while it loads a book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenMetricsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void newBook() {
        // As ViewerActivity.onCreate does: a fresh book, remote mode.
        BookBase.mode = 1;
        // The singleton is shared across tests, so each test starts from a reset book; mode is set
        // again afterwards so that it is 1 when parsing begins, whatever reset does.
        BookBase.getInstance().reset();
        BookBase.mode = 1;
    }

    /**
     * Returns the zoom for whichever orientation the parsed book ended up in.
     */
    private float loadFrame(Activity activity, ToolBarBase toolbar, String frame) throws Exception {
        byte[] xml = ("<data contentVersion=\"0.5\"><metadata><frame>" + frame
                + "</frame></metadata></data>").getBytes("UTF-8");
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml);
        }
        DownloadFile entry = new DownloadFile();
        // The entry's size equals the bytes written to the file.
        entry.size = xml.length;
        AutoRotateBook book = (AutoRotateBook) BookBase.getInstance();
        new MSPSParserContent(activity, new HashMap()).parseFile(book, entry, file.getPath(), toolbar);
        return book.portrait ? BookBase.portraitZoom : BookBase.landscapeZoom;
    }

    @Test
    public void aLandscapeBookOnAPortraitPhoneIsFittedToTheScreenTurnedOnItsSide() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolBarBase toolbar = new ToolBarBase(activity);
        toolbar.toolbarConfig = 0;

        // The 720x1280 px screen is laid out as 1280x720: the 2048x768 page fits by its width.
        float zoom = loadFrame(activity, toolbar, "<landscape width=\"2048\" height=\"768\"/>");

        // 1280 / 2048 = 0.625, which makes the page 1280x480 on the sideways screen.
        assertEquals(1280 / 2048f, zoom, 1e-4f);
        // The viewer locks the activity to landscape and makes it fullscreen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Density 2 follows from the xhdpi qualifier.
        assertEquals(2f, Size.density, 0f);
        assertEquals(1, Size.deviceType);
    }

    @Test
    public void aBookThatRotatesIsFittedToTheScreenAsTheDeviceIsHeld() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolBarBase toolbar = new ToolBarBase(activity);

        // Both orientations given: the phone (not a tablet) shows the landscape page on its
        // portrait 720x1280 screen, fitted by width.
        loadFrame(activity, toolbar,
                "<portrait width=\"768\" height=\"1024\"/><landscape width=\"1440\" height=\"768\"/>");

        // 720 / 1440 = 0.5, so the page is shown 720x384 across the portrait screen.
        assertEquals(720 / 1440f, BookBase.landscapeZoom, 1e-4f);
        // With both orientations given, the orientation is left unspecified and the device may
        // turn freely.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }
}
