/*
 * Viewer activity that adds accessory-cover handling to ViewerActivity. It joins the shared
 * ActivityCollector in onCreate and leaves it in onDestroy. It listens for the cover broadcast
 * only between onResume and onPause, through a KViewerCoverReceiver bound to this activity. Most
 * of its overrides only delegate to the superclass.
 */
package com.belrovio.kwave.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.theme.ThemeHost;
import com.belrovio.kwave.book.manager.ActivityCollector;

public class KViewerActivity extends ViewerActivity {	
	
	private final boolean coverEnabled = true;
	private final String logTag = "[QuickCoverSamepleCode1]";

	int viewerMode = 0, viewerX = 0, viewerY = 0, viewerWidth = 0, viewerHeight = 0, viewerFlags = 0;
	private Window window = null;
	private ContentResolver contentResolver = null;
	
	private ActivityCollector coverManager = ActivityCollector.getInstance();
	
	/**
	 * Static, so every instance of this activity shares these values.
	 */
	static boolean quickCoverFlag = false;
	static int quickCoverType = 0;
	static boolean firstLaunch = true;
	
	private Context context;

	public KViewerActivity() {
		super();
	}

    private void setupViewer() {
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
    	// Registered on each resume and unregistered in onPause, so the two calls stay paired.
    	// context must already have been set in onCreate.
    	context.registerReceiver(coverReceiver, intentFilter);
    }

	@Override
	protected IntentFilter addUserPresentAction(IntentFilter filter) {
		return super.addUserPresentAction(filter);
	}

	@Override
	protected void showViewer() {
		super.showViewer();
	}

	@Override
	protected void showVersionUpdateDialog() {
		super.showVersionUpdateDialog();
	}

	@Override
	protected ThemeHost setupMagViewer() {
		return super.setupMagViewer();
	}

	@Override
	protected void startLoading() {
		super.startLoading();
	}

	@Override
	protected void cancelLoading() {
		super.cancelLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context and the collector entry are set before super.onCreate, so they exist for
		// anything the superclass does during creation.
		context = this;
		coverManager.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removed after the superclass teardown, so the collector no longer holds this finished
		// activity.
		coverManager.remove(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the registration made in onResume; without it the next resume would register a
		// second time.
		context.unregisterReceiver(coverReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		setupViewer();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Receives the LG accessory cover events
	private BroadcastReceiver coverReceiver = new KViewerCoverReceiver(this);
	
}
