/*
 * Tests ViewerActivity's load dialog without running the activity's lifecycle. The test reads the
 * private load task by reflection, shows the dialog itself, and calls the task's protected
 * AsyncTask hooks in the order AsyncTask would. Time is moved on through the main looper's clock,
 * so the circle's animation can be measured exactly. The circle spins at a fixed rate until a
 * progress update arrives. After that it shows a fixed share and stops moving.
 */
package com.common.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.common.progress.CircleProgressDialog;
import com.telsazo.spsviewer.ViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** The viewer's load progress dialog, as ViewerActivity and its remote load task drive it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerProgressTest {

    /**
     * Depth-first search in child order that returns the first circle found, or null if the tree
     * has none.
     */
    private static CircleProgressView findCircle(View view) {
        if (view instanceof CircleProgressView) {
            return (CircleProgressView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CircleProgressView found = findCircle(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The task's hooks are AsyncTask's protected callbacks; the test calls them as AsyncTask would.
    private static Object call(Object target, String name, Object... args) throws Exception {
        // onProgressUpdate is declared with varargs, so its signature takes one Object[]; every
        // other hook is looked up with no parameters. getDeclaredMethod only sees methods declared
        // on the task's own class.
        Method m = name.equals("onProgressUpdate")
                ? target.getClass().getDeclaredMethod(name, Object[].class)
                : target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        // Wrapping args in an outer array makes invoke pass it as the single Object[] parameter
        // instead of spreading its elements as separate arguments.
        return name.equals("onProgressUpdate") ? m.invoke(target, new Object[] { args }) : m.invoke(target);
    }

    /**
     * The declaring class is passed in because getDeclaredField ignores inherited fields.
     */
    private static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void theLoadDialogSpinsThenShowsTheShareOfTheBookLoaded() throws Exception {
        // get() without setup() only constructs the activity, so onResume does not show the dialog
        // or start the task on its own.
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class).get();
        AsyncTask task = (AsyncTask) field(activity, ViewerActivity.class, "remoteLoadTask");

        // onResume shows dialog 301, then the remote load task starts.
        activity.showDialog(301);
        Dialog shown = ShadowDialog.getLatestDialog();
        CircleProgressDialog dialog = (CircleProgressDialog) shown;
        // The circle sits inside the dialog's window, so the search starts from that window's
        // decor view.
        CircleProgressView circle = findCircle(shown.getWindow().getDecorView());
        call(task, "onPreExecute");

        // Until the first progress report the circle spins, 10 degrees each 100 ms.
        assertTrue(dialog.isInfinite());
        assertFalse(circle.stopped);
        // This first idle runs the frame that is already due, so the starting angle is read after
        // the animation has begun.
        ShadowLooper.idleMainLooper();
        float angle = circle.startAngle;
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // 300 ms at 10 degrees per 100 ms gives exactly 30 degrees, hence the zero tolerance.
        assertEquals(angle + 30f, circle.startAngle, 0f);

        // State 2 gives a maximum of 300 (100 for the main file and 100 per page checked).
        Field progress = task.getClass().getDeclaredField("progress");
        progress.setAccessible(true);
        // 150 of a maximum of 300 is half the book loaded.
        progress.setInt(task, 150);
        // The update passes no values; the hook reads the task's progress field set just above.
        call(task, "onProgressUpdate");

        assertFalse(dialog.isInfinite());
        assertTrue(circle.stopped);
        assertEquals(300f, dialog.getMax(), 0f);
        // The circle holds the raw count, 150, not a percentage.
        assertEquals(150, circle.progress);
        angle = circle.startAngle;
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Once stopped, another 300 ms leaves the angle where it was.
        assertEquals(angle, circle.startAngle, 0f);
    }
}
