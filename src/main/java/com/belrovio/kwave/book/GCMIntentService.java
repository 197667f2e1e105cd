/*
 * Handles the push-messaging callbacks. One callback saves the registration id in the
 * "gcmregisterid" preference and reports it to the server on a background thread. Another deletes
 * that preference. A third turns each received message into a status-bar notification that opens
 * MainActivity with the message url. IntroActivity reads the same preference to decide whether to
 * register again.
 */
package com.belrovio.kwave.book;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.belrovio.kwave.book.config.AppConfig;
import com.belrovio.kwave.book.manager.AppUtils;

public class GCMIntentService extends GCMBaseIntentService  {

    public GCMIntentService(){ 
    	super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void c(Context context, String registrationId) {
    	// The preference is written before the url is built, so it stays saved even if building or
    	// starting the report throws. Every exception here is swallowed.
    	try {
    		AppUtils.putPreference(context, "gcmregisterid", registrationId);
    		String url = AppConfig.buildPushKeyUrl(AppUtils.getDeviceId(this), registrationId);
    		// The request runs on its own thread through UrlPinger, so this callback returns
    		// without waiting for the network.
    		connectUrl(url);
    	} catch ( Exception e ) { }
    }

    @Override
    protected void d(Context context, String registrationId) {
        AppUtils.removePreference(context, "gcmregisterid");
    }

    @Override
    protected void a(Context context, Intent intent) {
        // Only the receive action is handled; any other action is ignored. The title, message and
        // url extras may each be absent, and then null is passed on.
        if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        	String title = intent.getStringExtra("title");
        	String message = intent.getStringExtra("message");
        	String url = intent.getStringExtra("url");
        	int icon = R.drawable.ic_launcher;

        	NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        	Intent notificationIntent = new Intent(context, MainActivity.class);
        	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	// MainActivity gets the message url under the "pushkey" extra. SINGLE_TOP reuses an
        	// instance already on top instead of stacking a new one.
        	notificationIntent.putExtra("pushkey", url);
        	
        	// The current time, cast to int, is the request code. Each notification therefore gets
        	// its own PendingIntent rather than updating the extras of an earlier one.
        	PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
        			context, (int)System.currentTimeMillis(),
        			notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        	Notification notification = new Notification();
        	notification.icon = icon;
        	notification.tickerText = message;
        	notification.when = System.currentTimeMillis();
        	// The first value is the delay before vibrating, then on and off times in
        	// milliseconds: wait 500, vibrate 100, wait 500, vibrate 100.
        	notification.vibrate = new long[] {500, 100, 500, 100};
        	notification.sound = Uri.parse("/system/media/audio/notifications/20_Cloud.ogg");
        	notification.flags = Notification.FLAG_AUTO_CANCEL;
        	notification.setLatestEventInfo(context, title, message, pendingNotificationIntent);

        	// Using the time as notification id gives every message its own entry instead of
        	// replacing the last one. FLAG_AUTO_CANCEL removes the entry when it is tapped.
        	notificationManager.notify((int)System.currentTimeMillis(), notification);

            PowerManager powerManager = (PowerManager)context.getSystemService (Context.POWER_SERVICE) ;
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock (PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG") ;
            // The timed acquire releases the lock by itself after 15000 ms, so no separate release
            // is needed.
            wakeLock.acquire(15000);
        }
    }

    @Override
    protected void b(Context context, String errorId) {
    }

    /* Connect Url */
    public void connectUrl(String url) {
    	Thread t = new Thread(new UrlPinger(this,url));
    	t.start();    	
    }

}
