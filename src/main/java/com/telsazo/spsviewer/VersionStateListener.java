/*
 * Reacts to the version state delivered through setPageIndex. Index 2 opens the version update
 * dialog. Any other index flags relayout and makes the viewer layout visible. Once the activity
 * has resumed, it also shows the viewer and dismisses dialog 301, provided showUpdateOnResume is
 * set and the activity is not finishing.
 */
package com.telsazo.spsviewer;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.telsazo.theme.PageIndexListener;

class VersionStateListener implements PageIndexListener {
    final ViewerActivity activity;

    VersionStateListener(final ViewerActivity viewerActivity) {
        activity = viewerActivity;
    }

    @Override
    public void setPageIndex(final int index) {
        Log.d("ViewerActivity", "MSVIEWER update version state = " + index);
        // ViewerTimer sets mapLoaded when it expires, after which version states no longer change
        // the screen.
        if (!activity.mapLoaded) {
            if (index == 2) {
                activity.showVersionUpdateDialog();
            } else {
                activity.needsRelayout = true;
                Log.e("ViewerActivity", "DBG1024_check 2");
                if (activity.hasResumed) {
                    activity.showViewer();
                    if (ViewerActivity.showUpdateOnResume && !activity.isFinishing()) {
                        activity.dismissDialog(301);
                    }
                }
                ((RelativeLayout) activity.viewer).setVisibility(View.VISIBLE);
            }
        }
    }
}
