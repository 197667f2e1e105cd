/*
 * Drives XmlEditorView over a main.xml in a temporary book folder. Making the view visible loads
 * the first action_group block into its editor, Save splices the edited block back in place and
 * keeps the untouched file as main_ori.xml, and Reload finishes the activity with a result. The
 * second test checks that Save writes nothing when no block has been shown or the whole-file view
 * is active. ViewerPaths.bookPath must point at the folder before the view is built.
 */
package com.telsazo.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ToolBarBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug editor for a folder book's main.xml, one action group at a time. */
@RunWith(RobolectricTestRunner.class)
public class XmlEditorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Searches the view tree depth-first for a Button whose text matches exactly. When a child
     * group contains a match, that group is searched a second time to return it. Returns null when
     * nothing matches.
     */
    private static Button button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && button((ViewGroup) child, text) != null) {
                return button((ViewGroup) child, text);
            }
        }
        return null;
    }

    @Test
    public void showsAGroupAndSavesItBackKeepingTheOriginal() throws Exception {
        // The expected strings keep CRLF line endings, so the editor text and the saved file must
        // preserve them byte for byte.
        String original = "<data>\r\n<action_list>\r\n<action_group idx=\"0\">\r\n<a/>\r\n</action_group>\r\n"
                + "<action_group idx=\"1\"/>\r\n</data>\r\n";
        File main = new File(tmp.getRoot(), "main.xml");
        Files.write(main.toPath(), original.getBytes(StandardCharsets.UTF_8));
        ViewerPaths.bookPath = tmp.getRoot().getPath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        XmlEditorView view = new XmlEditorView(activity, new ToolBarBase(activity));
        view.setVisibility(View.VISIBLE);
        // Only the first group is shown, from its opening tag through the line break after its
        // closing tag; the self-closing idx 1 group is left out.
        assertEquals("<action_group idx=\"0\">\r\n<a/>\r\n</action_group>\r\n", view.editor.getText().toString());
        view.editor.setText("<action_group idx=\"0\">\r\n<b/>\r\n</action_group>\r\n");
        button(view, "Save").performClick();

        // Only the edited block changes, and the rest of the file, including the later group, is
        // written back as it was.
        assertEquals(original.replace("<a/>", "<b/>"), new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));
        assertEquals(original, new String(Files.readAllBytes(new File(tmp.getRoot(), "main_ori.xml").toPath()), StandardCharsets.UTF_8));

        button(view, "Reload").performClick();
        // Reload ends the activity with RESULT_OK and a reload type of 3 in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("EXTRA_MAG_RELOAD_TYPE", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWithNoBlockShownOrInWholeFileViewLeavesMainXmlAsItWas() throws Exception {
        String original = "<data>\r\n<action_list>\r\n<action_group idx=\"0\">\r\n<a/>\r\n</action_group>\r\n</data>\r\n";
        File main = new File(tmp.getRoot(), "main.xml");
        Files.write(main.toPath(), original.getBytes(StandardCharsets.UTF_8));
        ViewerPaths.bookPath = tmp.getRoot().getPath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        XmlEditorView view = new XmlEditorView(activity, new ToolBarBase(activity));
        // Save pressed before the view is made visible has no block to write back.
        button(view, "Save").performClick();
        assertEquals(original, new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));

        view.setVisibility(View.VISIBLE);
        // The Korean label is the button that switches the editor to the whole-file view.
        button(view, "전체 보기").performClick();
        button(view, "Save").performClick();
        assertEquals(original, new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));
    }
}
