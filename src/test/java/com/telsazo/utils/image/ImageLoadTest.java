/*
 * Checks the app's ImageLoader on three sources: a loose image file of a folder book (mode 0), an
 * entry inside a package book (mode 1) built with PackageBookTest's helpers, and a drawable
 * resource shown through ImageLoaderHelper. The folder and resource loads finish asynchronously,
 * so waitForBackground pumps the main looper until the view's background becomes a bitmap. The
 * package load is checked right after the call.
 */
package com.telsazo.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.common.util.Size;
import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.download.PackageBookTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls at most 300 times with a 10 ms sleep, about three seconds, idling the Robolectric main
     * looper each time so that results posted back to the UI thread are applied. It returns
     * whatever background the view has at that point, so callers still check its type.
     */
    private static Drawable waitForBackground(View view, Class<?> type) throws InterruptedException {
        for (int i = 0; i < 300 && !type.isInstance(view.getBackground()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view.getBackground();
    }

    @Test
    public void loadsFolderFilesPackageEntriesAndResourcesIntoViewsAndCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookBase.mode = 0;
        BookBase.getInstance().reset();
        BookBase.mode = 0;
        // Empties the loader's cache so that bitmaps left by an earlier test are not reused.
        ImageLoader.clearAll();
        String file = PackageBookTest.write(tmp.newFile("a.png"), PackageBookTest.png(40, 30));
        // A scale of 0.5 halves both sides, so 40x30 becomes 20x15.
        Size size = ImageUtils.readImageSize(file, 0.5f);
        assertEquals(20, size.width);
        assertEquals(15, size.height);

        // A folder book's file is decoded off the main thread and shown as the view's background.
        View view = new View(activity);
        view.setTag("0");
        ImageLoader.loadImage(file, view, 3, true, 1f);
        Drawable shown = waitForBackground(view, BitmapDrawable.class);
        assertEquals(40, ((BitmapDrawable) shown).getBitmap().getWidth());

        // A package book's entry is read by the view's page tag and cached under it.
        BookBase.getInstance().reset();
        BookBase.mode = 1;
        String sps = PackageBookTest.write(tmp.newFile("book.sps"), PackageBookTest.book());
        AutoRotateBook book = (AutoRotateBook) BookBase.getInstance();
        MspsFileManager.getInstance().openMspsFile(activity, book, sps, new ToolBarBase(activity));
        MspsFileManager.getInstance().openUuidFile(activity, book, "p1", sps, false);
        View pageView = new View(activity);
        pageView.setTag("p1");
        // The view's tag "p1" serves as the page uuid, and the bitmap is then cached under that
        // uuid and the entry name.
        ImageLoader.loadImage("img1.png", pageView, 3, false, 1f);
        assertNotNull(ImageLoader.getBitmap("p1", "img1.png"));
        assertTrue(pageView.getBackground() instanceof BitmapDrawable);

        // res: images come from the app's drawables through Universal Image Loader.
        ViewerActivity.appContext = RuntimeEnvironment.getApplication();
        View button = new View(activity);
        ImageLoaderHelper.displayImage(button, "loading_error");
        assertTrue(waitForBackground(button, BitmapDrawable.class) instanceof BitmapDrawable);
    }
}
