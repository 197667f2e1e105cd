/*
 * Finishes a page animation on the viewer. On animation end, it reloads and removes each non-null
 * view queued in recycleList, empties the list and posts a refresh, then clears transitioning and
 * re-enables the viewer. Start and repeat events do nothing.
 */
package com.telsazo.spsviewer;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

import com.telsazo.viewer.ui.PopupActions;

class PageAnimationListener implements Animation.AnimationListener {
    final PageViewerBase viewer;

    PageAnimationListener(final PageViewerBase viewerBase) {
        viewer = viewerBase;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // release and remove the views queued for recycling
        for (final View view : (ArrayList<View>) viewer.recycleList) {
            if (view != null) {
                ((PopupActions) view).reloadPages();
                viewer.removeView(view);
            }
        }
        // Cleared after the loop rather than inside it, since changing an ArrayList during a
        // for-each iteration throws ConcurrentModificationException.
        viewer.recycleList.clear();
        viewer.postRefresh();

        viewer.transitioning = false;
        viewer.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public void onAnimationStart(final Animation animation) {

    }
}
