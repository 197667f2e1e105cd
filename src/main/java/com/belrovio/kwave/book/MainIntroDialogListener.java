/*
 * Opens IntroActivity for a result with request code 1122 after dismissing the dialog; a failure
 * to start is printed, not thrown.
 */
package com.belrovio.kwave.book;

import android.content.DialogInterface;
import android.content.Intent;

class MainIntroDialogListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    MainIntroDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            Intent it = new Intent(this.activity, IntroActivity.class);
            // MainActivity's onActivityResult receives this request code together with
            // IntroActivity's result code 2121.
            this.activity.startActivityForResult(it, 1122);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
