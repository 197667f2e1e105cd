/*
 * Splash activity that checks the installed version against the server before the app goes on. On
 * the first start, or when restartRequested is set, onStart starts an AppUpdater with the version
 * url. The answer arrives in onResult, which records the cache flag and then either shows an
 * update dialog or checks the push key. Unless an update dialog was chosen, onResult then starts
 * mainThread. Without a network, or when a step throws, mainThread is started directly. Push
 * registration is checked in onCreate and again in controlPushKey against the id stored in the
 * "gcmregisterid" preference.
 */
package com.belrovio.kwave.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.belrovio.kwave.book.config.AppConfig;
import com.belrovio.kwave.book.manager.ActivityCollector;
import com.belrovio.kwave.book.manager.AppUpdater;
import com.belrovio.kwave.book.manager.AppUtils;
import com.belrovio.kwave.book.manager.InstallReceiver;
import com.belrovio.kwave.book.manager.UpdateListener;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class IntroActivity extends Activity implements UpdateListener {

	int lastErrorCode = -1;
	HttpURLConnection connection = null;
	HashMap resultMap = new HashMap();
	int resultCode = 0;
	int updateType = 0;

	boolean finished = false;
	boolean pushKeyRequested = false;
	boolean appUpdateShown = false;
	boolean retryAllowed = true;
	boolean restartRequested = false;
	boolean parseSucceeded = false;
	boolean cancelled = false;
	boolean paused = false;
	boolean resumed = false;
	boolean exiting = false;
	boolean loadStarted = false;
	boolean dialogShown = false;
	boolean firstStart = true;

	int currentVersion = 0;
	int lastVersion = -1;
	int serverVersion = 0;
	int attemptCount = 0;
	int retryDelayMs = 2000;
	
	ActivityCollector updateChecker = ActivityCollector.getInstance();

	/**
	 * A Thread can be started only once, which is why several paths check for Thread.State.NEW
	 * before starting this one.
	 */
	public Thread mainThread = new Thread(new IntroTimerRunnable(this));
	Handler handler = new IntroHandler(this);
	BroadcastReceiver installReceiver = new InstallReceiver();
	
	public void controlPushKey(String pushkey) {
		Log.d("Koriia", "Koriia - Intro controlPushKey Start");

		String registerId = AppUtils.getPreference(this, "gcmregisterid");

		// The calls run at most once per activity instance, and only when no id is stored or the
		// server key differs from it. For example, a stored "abc" with a server key "abd" triggers
		// them.
		if ( !pushKeyRequested && ( (registerId.equals("") || !registerId.equals(pushkey)) ) ) {
			pushKeyRequested = true;
			GCMRegistrar.c(this);
			GCMRegistrar.a(this, "YOUR_GCM_SENDER_ID");
		}

		Log.d("Koriia", "Koriia - Intro controlPushKey End");
	}

	public void showUpdateDialog(String msg, String url, boolean visible) {
		Log.d("Koriia", "Koriia - Intro isAppUpdate Start");

		// Cleared so that a later onStart returns early unless something sets it again. The dialog
		// listeners receive the url and the visible flag.
		this.restartRequested = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed with the back key. The confirm button gets the download
		// url and the cancel button gets the visible flag.
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm_message, new IntroUrlDialogListener(this, url))
                .setNegativeButton(R.string.cancel_message, new IntroRetryDialogListener(this, visible));
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onResult(HashMap resultMap, int resultCode) {
		Log.d("Koriia", "Koriia - Intro onReceived Start");
		// A null or empty map skips parsing. The else branch only starts mainThread if it has
		// never been started.
		if (resultMap != null && !resultMap.isEmpty()) {
			Log.d("Koriia", "Koriia - Intro onReceived exists map");
	     	this.resultMap = resultMap;
	     	this.resultCode = resultCode;

			try {
	     		// successKeys[4] holds the cache flag. "Y" stores Y, any other non-empty value
	     		// stores N, and a missing or empty value leaves the preference unchanged.
	     		String clearcache = (String)resultMap.get(AppConfig.successKeys[4]);
	     		if (clearcache != null && clearcache.length() > 0) {
	     			if (clearcache.equals("Y")) {
	     				AppUtils.putPreference(this, "clearcache", "Y");
	     			} else {
	     				AppUtils.putPreference(this, "clearcache", "N");
	     			}
	     		}
	     		if (currentVersion <= 0) {
	     			currentVersion = AppUtils.getVersionCode(this);
	     		}

		     	// 4040 carries version data and 4041 an error message to show. Any other code
		     	// skips both cases and still sets parseSucceeded.
		     	switch(resultCode) {
		     	case 4040:
		     		// A missing or non-numeric version throws, which leaves parseSucceeded false.
		     		this.serverVersion = Integer.parseInt((String)resultMap.get(AppConfig.successKeys[0]));
		     		// Example: installed 12, server 13. An update exists, but the dialog path with
		     		// retryAllowed false is taken only when successKeys[1] is non-empty. If it is
		     		// empty, nothing more happens here and mainThread still starts in finally. An
		     		// equal or newer installed version goes to type 3, the push-key check.
		     		if (this.currentVersion < serverVersion) {
		     			if(resultMap.get(AppConfig.successKeys[1]) != null && !((String)resultMap.get(AppConfig.successKeys[1])).equals(""))
		     			{
		     				retryAllowed = false;
		     				checkUpdateInfo(resultMap, resultCode, 1);
		     			}
		     		}
		     		else {
		     			this.checkUpdateInfo(resultMap, resultCode, 3);
		     		}
		     		break;
		     	case 4041:
		     		AppUtils.showMessage(this, (String)resultMap.get(AppConfig.errorKeys[2]));
		     		break;
		     	}
		     	 parseSucceeded = true;
			}
			catch (Exception e) {
				e.printStackTrace();
				parseSucceeded = false;
			}
	     	finally {
	     		// retryAllowed is false only after the update dialog path was taken, so mainThread
	     		// is not started while that dialog is shown.
	     		if (retryAllowed) {
	     			try {
	     				if ( mainThread != null && mainThread.isAlive() ) {
	     					mainThread.interrupt();
	     				}
	     				mainThread.start();
	     			}
	     			catch(Exception e) {
	     				e.printStackTrace();
	     			}
	     		}
	     	}
		} 
		else {
			Log.d("Koriia", "Koriia - Intro onReceived not exists map");
			// With no map, code 4042 shows a short toast with the server-connection error text
			// before going on.
			if (resultCode == 4042) {
				Toast.makeText(this, R.string.server_connect_error, Toast.LENGTH_SHORT).show();
			}
			if (mainThread.getState() == Thread.State.NEW) mainThread.start();
		}
     	Log.d("Koriia", "Koriia - Intro onReceived end");
	}

    public void checkUpdateInfo(HashMap resultMap, int resultCode, int type) {
		Log.d("Koriia", "Koriia - Intro checkUpdateInfo Start");

		boolean visible = false;
    	// Only a 4040 result is handled. Type 1 shows the update dialog; any other type goes to
    	// the push-key check.
    	if ( resultCode == 4040 ) {
    		try {
    			if ( type == 1 ) {
    				String update_msg;
    				// A successKeys[1] value of "P" selects the must-update text. Any other value
    				// selects the optional text and sets visible, which is passed to the cancel
    				// button's listener.
    				if ( resultMap.get(AppConfig.successKeys[1]) != null && ((String)resultMap.get(AppConfig.successKeys[1])).equals("P") ) {
						update_msg = this.getResources().getString(R.string.update_app_must_message);
					}
					else {
						update_msg = this.getResources().getString(R.string.update_app_select_message);
						visible = true;
					}
    				retryAllowed = false;
    				appUpdateShown = true;
    				updateType = 1;
    				showUpdateDialog(update_msg, (String)resultMap.get(AppConfig.successKeys[2]), visible);
    			} else {
    				retryAllowed = true;
    				String pushkey = "";
    				// An absent key stays empty. controlPushKey then always calls again, unless it
    				// already did for this instance.
    				if ( resultMap.get(AppConfig.successKeys[3]) != null ) {
    					pushkey = (String)resultMap.get(AppConfig.successKeys[3]);
    				}
   					updateType = 0;
    				controlPushKey(pushkey);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			// Any failure while building the dialog or checking the key finishes every
    			// collected activity and exits the app.
    			updateChecker.finishAll();
	    		AppUtils.exitApp(this);
    		}
    	}
		Log.d("Koriia", "Koriia - Intro checkUpdateInfo End");
    }

    public boolean isFinished() {
    	return finished;
    }
    
    public void launchUpdateUrl(String url) {
		Log.d("Koriia", "Koriia - Intro apkUpdate Start");

    	Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
    }
    
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
	     super.onApplyThemeResource(theme, resid, first);
	     // Always use the panel theme.
	     theme.applyStyle(android.R.style.Theme_Panel, true);
    }

	@Override
	public void onBackPressed() {
		exiting = true;
		Log.d("Koriia", "Koriia - Intro onBackPressed Start");
		super.onBackPressed();
		// After the default back handling, every activity in the collector is finished and the app
		// exits.
		updateChecker.finishAll();
		AppUtils.exitApp(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateChecker.add(this);

		Log.d("Koriia", "Koriia - Intro onCreate Start");

		setContentView(R.layout.intro);
		// Listens for package-replaced broadcasts for the package scheme while this activity
		// exists. The receiver is removed in onDestroy.
		IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		installFilter.addDataScheme("package");
		registerReceiver(installReceiver, installFilter);
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		firstStart = true;

		try {
			String registerId = AppUtils.getPreference(this, "gcmregisterid");
		    GCMRegistrar.a(this);
		    GCMRegistrar.b(this);

		    String pushKey = GCMRegistrar.f(this);
		    // With no key, it registers with the sender id. If the key differs from the stored id,
		    // ignoring case, it calls c and then registers again. A null stored id leaves things
		    // as they are.
		    if ( pushKey == null || pushKey.equals("") ) {
				pushKeyRequested = true;
				GCMRegistrar.a(this, "YOUR_GCM_SENDER_ID");
		    }
		    else {
			    if ( registerId != null && !registerId.equalsIgnoreCase(pushKey) ) {
					pushKeyRequested = true;
					GCMRegistrar.c(this);
					GCMRegistrar.a(this, "YOUR_GCM_SENDER_ID");
				 }
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			mainThread.start();
		}

		Log.d("Koriia", "Koriia - Intro onCreate End");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(installReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("Koriia", "Koriia - Intro onStart Start");
		try {
			// firstStart is set in onCreate, so the version request goes out once per creation.
			// Later starts are skipped unless restartRequested is set.
			if ( !firstStart && !restartRequested ) {
				return;
			}
			firstStart = false;
			if (AppUtils.isNetworkConnected(this)) {
				if ( currentVersion <= 0 ) {
					currentVersion = AppUtils.getVersionCode(this);
				}
				// The version code is appended to the url as text; for example, version 12 becomes
				// "12".
				AppUpdater appUpdater = new AppUpdater(this, this, AppConfig.buildVersionUrl(AppUtils.getLanguage(this), AppUtils.getDeviceId(this), currentVersion+""));
				appUpdater.start();
			}
			else {
				// Offline, the version check is skipped and mainThread starts directly.
				if (mainThread.getState() == Thread.State.NEW) mainThread.start();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			if (mainThread.getState() == Thread.State.NEW) mainThread.start();
		}
		Log.d("Koriia", "Koriia - Intro onStart End");

	}
}
