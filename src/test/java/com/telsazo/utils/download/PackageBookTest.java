/*
 * Builds an MSPS package book in memory, writes it to a temporary file and checks that
 * MspsFileManager opens it into the book singleton, parses a page's own container on request and
 * serves its images. container() lays out one container level: a 39-byte header, a table of one
 * record per entry, then the bodies in the same order. book() nests three such containers inside a
 * root one. setUp clears the error state and the book singleton before every test, and
 * ImageLoadTest reuses write(), png() and book().
 */
package com.telsazo.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageBookTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private ToolBarBase toolbar;

    @Before
    public void setUp() {
        ViewerErrorState.reset();
        // mode is set to 1 both before getInstance and after reset, so the test runs on the
        // package-book mode whichever of the two reads or changes it; the AutoRotateBook casts
        // below depend on that.
        BookBase.mode = 1;
        BookBase.getInstance().reset();
        BookBase.mode = 1;
        // The activity goes through its full setup lifecycle; openMspsFile needs it together with
        // the toolbar built on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        toolbar = new ToolBarBase(activity);
    }

    /** A package container in the layout MspsFileManager reads; names[i] holds bodies[i], which may be a container. */
    public static byte[] container(String[] names, byte[][] bodies) {
        // info collects the records, and dataSize sums the body lengths so the final buffer can be
        // allocated at exactly its size.
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        int dataSize = 0;
        for (int i = 0; i < names.length; i++) {
            byte[] name = names[i].getBytes(StandardCharsets.UTF_8);
            // Each record is 26 bytes plus the UTF-8 name: two shorts (4), three ints (12), a
            // byte, an int, a byte and an int (10); "content.xml", for example, gives a 37-byte
            // record. The name length is counted in bytes, not chars.
            ByteBuffer r = ByteBuffer.allocate(26 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            r.putShort((short) 1).putShort((short) name.length).put(name).putInt(bodies[i].length)
                    .putInt(0).putInt(0).put((byte) 0).putInt(bodies[i].length).put((byte) 0).putInt(0);
            info.write(r.array(), 0, r.capacity());
            dataSize += bodies[i].length;
        }
        int infoSize = info.size();
        // The header is 39 bytes: "MSPS" (4), seven ints (28), then three bytes, a short and two
        // bytes (7). That is why the record table starts at 39 and the bodies start at 39 +
        // infoSize, and these are the offsets written into the header.
        ByteBuffer b = ByteBuffer.allocate(39 + infoSize + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("MSPS".getBytes(StandardCharsets.US_ASCII)).putInt(39).putInt(39).putInt(0).putInt(names.length)
                .putInt(39).putInt(infoSize).putInt(39 + infoSize).put((byte) 1).put((byte) 0).put((byte) 0)
                .putShort((short) 0).put((byte) 0).put((byte) 0);
        b.put(info.toByteArray());
        // Bodies are appended in record order with no padding, so each one starts right after the
        // previous one.
        for (byte[] body : bodies) {
            b.put(body);
        }
        return b.array();
    }

    public static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A one-page book: content.sps, product.sps and p1.sps, the page showing img1.png (40x30). */
    public static byte[] book() throws IOException {
        // The content container holds the book metadata and a 9x12 page thumbnail. The msps_t URI
        // below asks for that same size.
        byte[] content = container(new String[] { "content.xml", "thumb_p1.png" }, new byte[][] { utf8(
                "<data contentVersion=\"0.0\"><metadata><frame>"
                + "<portrait width=\"768\" height=\"1024\" thumbWidth=\"90\" thumbHeight=\"120\" appBgColor=\"#102030\"/>"
                + "</frame><title value=\"Sample\"/><year value=\"2014\"/><month value=\"1\"/></metadata>"
                + "<contents><content id=\"p1\" uuid=\"p1\" title=\"P1\" desc=\"first\" numOfVerticalSwipe=\"0\" keywords=\"a,b\">"
                + "<portrait thumbPath=\"thumb_p1.png\"/></content></contents></data>"), png(9, 12) });
        byte[] product = container(new String[] { "product.xml" }, new byte[][] { utf8(
                "<data><version>1.0</version><category id=\"c1\" name=\"All\" url=\"\" path=\"\" desc=\"\">"
                + "<product id=\"x1\" name=\"Issue\" url=\"\" path=\"\" desc=\"\" price=\"1\"/></category></data>") });
        // The page's action names img1.png at 40x30, matching the PNG stored beside it, which the
        // bitmap checks compare against.
        byte[] page = container(new String[] { "sps.xml", "img1.png" }, new byte[][] { utf8(
                "<sps contentVersion=\"1.0\" uuid=\"p1\"><portrait><background color=\"#FFFFFFFF\" path=\"img1.png\"/>"
                + "<action type=\"ACTION_PRESET\" sub_type=\"PRESET_IMAGE1\">"
                + "<image x=\"10\" y=\"20\" width=\"40\" height=\"30\" path=\"img1.png\"/></action>"
                + "</portrait></sps>"), png(40, 30) });
        // The nested containers are the root's entries, and p1.sps pairs with uuid "p1", the page
        // the test opens. No entry exists for "p9".
        return container(new String[] { "content.sps", "product.sps", "p1.sps" }, new byte[][] { content, product, page });
    }

    /**
     * Returns the path so that tests can hand it straight to the open calls; try-with-resources
     * closes the stream even when the write fails.
     */
    public static String write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }

    @Test
    public void opensPackagedBookWithItsNestedContainersAndReadsPageImages() throws Exception {
        String path = write(tmp.newFile("book.sps"), book());
        AutoRotateBook book = (AutoRotateBook) BookBase.getInstance();
        MspsFileManager files = MspsFileManager.getInstance();

        assertTrue(files.openMspsFile(activity, book, path, toolbar));
        assertFalse(ViewerErrorState.hasError());
        assertEquals("Sample", book.title);
        assertEquals(1, book.getPageCount());
        // thumbWidth comes from the portrait frame in content.xml (90).
        assertEquals(90, book.getPages(true).thumbWidth);
        PageView page = book.getPage(true, "p1");
        assertEquals("P1", page.pageInfo.title);
        assertEquals("thumb_p1.png", page.path);
        // The nested entry's offset is absolute in the root file.
        DownloadFile xml = (DownloadFile) files.getContentFile().entries.get("content.xml");
        // Reading five bytes at the recorded offset straight from the root file must land on the
        // start of content.xml.
        byte[] head = new byte[5];
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            raf.seek(xml.offset);
            raf.readFully(head);
        }
        assertEquals("<data", new String(head, "UTF-8"));

        // The page's own container is parsed once, on demand.
        assertFalse(files.openUuidFile(activity, book, "p1", path, false));
        // After the first openUuidFile, the page holds the parsed background and one preset whose
        // single image action names img1.png.
        assertTrue(page.pageInfo.locked);
        assertEquals("img1.png", page.background);
        assertEquals(1, page.getCount());
        PresetNode preset = page.getPreset(0);
        assertEquals(0, preset.subType);
        preset.resetCursor();
        assertTrue(preset.moveNext());
        Action image = (Action) preset.current();
        assertEquals("image", image.tagName);
        assertEquals("img1.png", image.path);
        // A second open of the same page is again expected to return false, and a uuid with no
        // matching container returns true.
        assertFalse(files.openUuidFile(activity, book, "p1", path, false));
        assertTrue(files.openUuidFile(activity, book, "p9", path, false));

        // readMspsBitmap takes the entry name, the page uuid and a scale of 1, so the decoded size
        // equals the stored 40x30.
        Bitmap bitmap = ImageUtils.readMspsBitmap("img1.png", "p1", 1f, null);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        // Universal Image Loader was set up when the app started; msps: URIs read the same entry.
        assertNotNull(ImageLoader.getInstance().loadImageSync("msps:p1:img1.png:1.0"));
        assertNotNull(ImageLoader.getInstance().loadImageSync("msps_t:content.sps:thumb_p1.png:9:12"));
    }

    @Test
    public void containerWithoutContentIsRejected() throws Exception {
        // A root holding only a page container and no content.sps fails to open and leaves error
        // code -3 in ViewerErrorState.
        String path = write(tmp.newFile("bad.sps"), container(new String[] { "p1.sps" },
                new byte[][] { utf8("x") }));
        assertFalse(MspsFileManager.getInstance().openMspsFile(activity, (AutoRotateBook) BookBase.getInstance(), path, toolbar));
        assertEquals(-3, ViewerErrorState.viewerErrorCode);
    }
}
