/*
 * Writes sample book files into a temporary folder, points the shared book path and the BookBase
 * singleton at them, then runs ViewerParser over main.xml and main_content.xml and ThemeParser
 * over theme.xml, in that order. The first test checks the linked pages, actions, labels and theme
 * background that this produces. The second deletes or misnames a file and reads the code each
 * parser leaves in ViewerErrorState. parseBook is static so other tests can build the same book
 * from their own main.xml.
 */
package com.telsazo.utils.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ContentBook;
import com.telsazo.utils.d.book.PageManager;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.PresetNode;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A folder book: main.xml, main_content.xml and theme.xml in the book folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderBookTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two image pages, each with one action group; the unescaped '&' in the image name and the
     * timer on the button link are what the name and animated checks rely on.
     */
    static final String MAIN = "<data>\n<version>4.05</version>\n"
            + "<info type=\"TYPE_IMAGE\" path=\"page%d.jpg\" numOfPage=\"2\" beginIndex=\"0\" useZoom=\"YES\" curl_type=\"CURL_PAGE\""
            + " orientation=\"ORIENTATION_PORTRAIT\" backcolor=\"#112233\" width=\"768\" height=\"1024\"/>\n"
            + "<action_group idx=\"0\" numOfSwipe=\"0\" slideBlock=\"YES\">\n"
            + " <action type=\"ACTION_PRESET\" sub_type=\"PRESET_IMAGE1\"><image name=\"a&b\" x=\"10\" y=\"20\" width=\"300\" height=\"200\" path=\"/img/a.png\"/></action>\n"
            + "</action_group>\n"
            + "<action_group idx=\"1\" numOfSwipe=\"0\">\n"
            + " <action type=\"ACTION_PRESET\" sub_type=\"PRESET_BUTTON_LINK\"><buttonLink x=\"0\" y=\"0\" width=\"100\" height=\"50\" path_off=\"/b.png\" path_on=\"/c.png\" timer=\"2\"/></action>\n"
            + "</action_group>\n</data>\n";
    /**
     * Labels keyed by page number: each page entry supplies a PageView's path, title and desc, and
     * content_info supplies the book title.
     */
    static final String CONTENT = "<data><version>4.05</version>"
            + "<content_info path=\"thumb%d.jpg\" title=\"Sample\" year=\"2014\" month=\"1\"/>"
            + "<chapter_list mode=\"IMAGE\" type=\"CHAPTER\"/>"
            + "<chapter page=\"1\" path=\"thumb1.jpg\" desc=\"Ch 1\" show_thumb=\"CHAPTER\" block=\"NO\"/>"
            + "<page page=\"0\" path=\"t0.jpg\" title=\"P0\" desc=\"zero\"/>"
            + "<page page=\"1\" path=\"t1.jpg\" title=\"P1\" desc=\"one\"/></data>";
    /**
     * One theme background group holding a single image action; once parsed, it is what
     * portraitSelector returns.
     */
    static final String THEME = "<data><version>1.0</version>"
            + "<action type=\"ACTION_THEME\" sub_type=\"PRESET_BACKGROUND\" width=\"-1\" height=\"-1\">"
            + "<action type=\"ACTION_PRESET\" sub_type=\"PRESET_IMAGE1\"><image x=\"0\" y=\"0\" width=\"10\" height=\"10\" path=\"/bg.png\"/></action>"
            + "</action></data>";

    private Activity activity;
    private ToolBarBase toolbar;

    static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** Parses the three files the way the viewer does for a folder book (BookBase.mode 0). */
    static ContentBook parseBook(Activity activity, ToolBarBase toolbar, File dir, String main) throws Exception {
        write(new File(dir, "main.xml"), main);
        write(new File(dir, "main_content.xml"), CONTENT);
        write(new File(dir, "theme.xml"), THEME);
        // parseMainContent takes no path and reads main_content.xml from this shared path, so it
        // must be set before any parse call.
        ViewerPaths.bookPath = dir.getPath();
        ViewerErrorState.reset();
        BookBase.mode = 0;
        BookBase.getInstance().reset();
        // Mode is set again after reset so it is 0 whatever reset left it at; getInstance then
        // returns the folder-book type the ContentBook cast needs.
        BookBase.mode = 0;
        ContentBook book = (ContentBook) BookBase.getInstance();
        // main.xml builds the pages first, so main_content.xml has pages to attach its per-page
        // labels to.
        ViewerParser.parseFile(activity, book, ViewerPaths.bookPath + "/main.xml", toolbar);
        ViewerParser.parseMainContent(activity, book);
        ThemeParser.parseTheme(activity, book, ViewerPaths.bookPath + "/theme.xml");
        return book;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        toolbar = new ToolBarBase(activity);
    }

    @Test
    public void parsesFolderBookIntoLinkedPagesWithActionsLabelsAndTheme() throws Exception {
        ContentBook book = parseBook(activity, toolbar, tmp.getRoot(), MAIN);

        assertFalse(ViewerErrorState.hasError());
        assertEquals(4.05f, BookBase.maxZoom, 0.0001f);
        assertEquals(4.05f, BookBase.minZoom, 0.0001f);
        assertEquals(2, book.curlType);
        // backcolor #112233 carries no alpha, so the parsed colour gains a full 0xFF alpha:
        // 0xFF112233.
        assertEquals(0xFF112233, book.getBackColor(true));
        PageManager pages = book.getPages(true);
        assertEquals(2, pages.getPageCount());
        assertEquals(2, pages.getPages().size());
        assertEquals(1, pages.displayMode);
        PageView first = book.getPageAt(true, 0);
        PageView second = book.getPageAt(true, 1);
        // The page%d.jpg pattern is filled with the page index and prefixed with '/', so page 0
        // becomes /page0.jpg.
        assertEquals("/page0.jpg", first.background);
        assertEquals("1", first.pageInfo.rightLink);
        assertEquals("0", second.pageInfo.leftLink);
        // Page 0's action group carries slideBlock=YES, which group 1 lacks.
        assertTrue(first.pageInfo.locked);
        // Path and desc come from main_content.xml's page entries rather than main.xml: page 0
        // gets t0.jpg and page 1 the desc one.
        assertEquals("t0.jpg", first.path);
        assertEquals("one", second.desc);
        assertEquals("Sample", book.title);

        PresetNode group = first.getPreset(0);
        assertEquals(0, group.subType);
        // The cursor is reset before moveNext so iteration starts at the group's first action.
        group.resetCursor();
        assertTrue(group.moveNext());
        Action image = (Action) group.current();
        assertEquals("image", image.tagName);
        // Plain main.xml is read with every '&' escaped.
        assertEquals("a&b", image.name);
        assertTrue(image.enabled);
        // An item with a timer marks the book as animated, which shows the auto-scroll button.
        assertTrue(BookBase.animated);

        assertNotNull(book.portraitSelector);
        PresetNode background = (PresetNode) book.portraitSelector.getSelected();
        assertEquals(100, background.subType);
        assertEquals(1, background.childCount());
    }

    @Test
    public void missingFilesSetViewerErrors() throws Exception {
        parseBook(activity, toolbar, tmp.getRoot(), MAIN);
        // parseBook runs first so the singleton book exists; only then is main_content.xml
        // removed, so just the content parser fails.
        new File(tmp.getRoot(), "main_content.xml").delete();
        ViewerErrorState.reset();
        ViewerParser.parseMainContent(activity, (ContentBook) BookBase.getInstance());
        assertEquals(-3, ViewerErrorState.viewerErrorCode);

        ViewerErrorState.reset();
        // A path with no file behind it makes the main parser set -4, where the missing content
        // file set -3.
        ViewerParser.parseFile(activity, (ContentBook) BookBase.getInstance(), tmp.getRoot() + "/none.xml", toolbar);
        assertEquals(-4, ViewerErrorState.viewerErrorCode);
    }
}
