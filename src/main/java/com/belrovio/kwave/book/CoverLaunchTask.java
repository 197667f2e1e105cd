/*
 * Runs after a delay once the cover reports closed, and starts QCActivity through a one-shot
 * PendingIntent built from the application context, reusing an existing top instance instead of
 * stacking another.
 */
package com.belrovio.kwave.book;

import android.app.PendingIntent;
import android.content.Intent;

class CoverLaunchTask 
implements Runnable {
	final QuickCoverReceiver receiver;

	CoverLaunchTask(final QuickCoverReceiver r) {
		receiver = r;
	}

	@Override
	public void run() {
		Intent intent = new Intent(receiver.activity.getApplicationContext(),	QCActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		PendingIntent p = PendingIntent.getActivity(receiver.activity.getApplicationContext(), 0, intent,PendingIntent.FLAG_ONE_SHOT);
		try {
			p.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
