/*
 * Parses a three-page book with FolderBookTest.parseBook, then has ThemeLoader build each page's
 * child views and compares their class names, in order, with the view each action type is expected
 * to yield. The theme's background group is then built into a fresh ActionPageView in the same
 * way, through processActionGroup.
 */
package com.telsazo.utils.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.d.book.ContentBook;
import com.telsazo.viewer.preset.ActionPageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Builds a parsed page's views from its actions, as the page viewer does when a page starts. */
@RunWith(RobolectricTestRunner.class)
public class PageBuildTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three pages with one action group each: an image with an entry animation, a button link, and
     * a two-image slide, so each page checks one kind of view.
     */
    static final String MAIN = "<data><version>4.05</version>"
            + "<info type=\"TYPE_IMAGE\" path=\"page%d.jpg\" numOfPage=\"3\" orientation=\"ORIENTATION_PORTRAIT\" width=\"768\" height=\"1024\"/>"
            + "<action_group idx=\"0\"><action type=\"ACTION_PRESET\" sub_type=\"PRESET_IMAGE1\">"
            + "<image x=\"10\" y=\"20\" width=\"300\" height=\"200\" path=\"/img/a.png\"/>"
            + "<animation x1=\"0\" x2=\"100\" duration=\"1\"/></action></action_group>"
            + "<action_group idx=\"1\"><action type=\"ACTION_PRESET\" sub_type=\"PRESET_BUTTON_LINK\">"
            + "<buttonLink x=\"0\" y=\"0\" width=\"100\" height=\"50\" path_off=\"/b.png\" path_on=\"/c.png\"/></action></action_group>"
            + "<action_group idx=\"2\"><action type=\"ACTION_PRESET\" sub_type=\"PRESET_SLIDE\">"
            + "<slide dir=\"DIR_LR\" x=\"0\" y=\"0\" width=\"400\" height=\"300\" path=\"/s%d.png\" numOfImage=\"2\"/></action></action_group>"
            + "</data>";

    /**
     * Lists the children by simple class name in child order, so the whole list's toString can be
     * compared as one string.
     */
    static List<String> kinds(ActionPageView page) {
        List<String> kinds = new ArrayList<String>();
        for (int c = 0; c < page.getChildCount(); c++) {
            kinds.add(page.getChildAt(c).getClass().getSimpleName());
        }
        return kinds;
    }

    @Test
    public void buildsEachPagesViewsFromItsActions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolBarBase toolbar = new ToolBarBase(activity);
        ContentBook book = FolderBookTest.parseBook(activity, toolbar, tmp.getRoot(), MAIN);
        toolbar.book = book;
        ThemeLoader loader = new ThemeLoader(activity, null, toolbar);
        // Every page's first child is a PageImageView, followed by one view for its single action.
        String[] expected = { "[PageImageView, PresetImageView]", "[PageImageView, ButtonView]", "[PageImageView, PageScrollView2]" };
        for (int i = 0; i < 3; i++) {
            ActionPageView page = (ActionPageView) book.getPageAt(true, i);
            // startPage fills the page with views from its actions and marks it loaded.
            loader.startPage(page);
            assertTrue(page.loaded);
            assertEquals(expected[i], kinds(page).toString());
        }
        // The image waits hidden for its entry animation.
        assertEquals(View.INVISIBLE, ((ActionPageView) book.getPageAt(true, 0)).getChildAt(1).getVisibility());

        // The theme's background group is built into a toolbar page the same way.
        ActionPageView bar = new ActionPageView(activity);
        // The page id is set before the group is processed so the views are built for the page
        // named Background.
        loader.setPageId("Background");
        loader.processActionGroup(book.portraitSelector, bar, null, ThemeLoader.MODE_FIRST);
        assertEquals("[PageImageView, PresetImageView]", kinds(bar).toString());
    }
}
