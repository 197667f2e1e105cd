/*
 * Handles a pick in the share dialog. Any item except "Facebook" opens a system chooser for a
 * plain-text SEND intent. Choosing "Facebook" only dismisses the dialog.
 */
package com.belrovio.kwave.book;

import android.content.DialogInterface;
import android.content.Intent;

class ShareChooserListener implements android.content.DialogInterface.OnClickListener {
    private final CharSequence[] items;
    final MainActivity activity;

    ShareChooserListener(MainActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
        String message = this.activity.getResources().getString(R.string.app_shared_text);
        // The comparison is exact and case-sensitive against the item's text.
        if (!this.items[item].equals("Facebook")) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.addCategory("android.intent.category.DEFAULT");
            // The shared text is the app's share string and the app's store link, separated by a
            // newline.
            intent.putExtra("android.intent.extra.TEXT", message + "\n" + "http://market.android.com/details?id=com.belrovio.kwave.book");
            this.activity.startActivity(Intent.createChooser(intent, this.activity.getResources().getString(R.string.app_shared)));
        }
    }
}
