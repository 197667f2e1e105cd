/*
 * Dismisses the dialog, sets restartRequested on IntroActivity, and then launches the update URL
 * given at construction.
 */
package com.belrovio.kwave.book;

import android.content.DialogInterface;

class IntroUrlDialogListener implements android.content.DialogInterface.OnClickListener {
    private final String url;
    final IntroActivity activity;

    IntroUrlDialogListener(IntroActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Set before launching the update URL so the activity can see the flag when control
        // returns to it.
        this.activity.restartRequested = true;
        this.activity.launchUpdateUrl(this.url);
    }
}
