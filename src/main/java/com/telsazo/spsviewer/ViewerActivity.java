/*
 * Hosts the themed book viewer. onCreate picks local mode 0 or remote mode 1 from the URL extra,
 * builds the viewer view and registers its broadcast receiver, and the first onResume shows
 * progress dialog 301 and starts the local or remote load task. Back press and destroy cancel
 * loading, and back press also saves the reading position, broadcasts the finish action and clears
 * the file manager. Lifecycle calls reach the viewer's map view when caching is enabled, and
 * static fields carry state across instances.
 */
package com.telsazo.spsviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.progress.CircleProgressDialog;
import com.common.util.log.DebugChecker;
import com.common.util.log.DebugLog;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.ThemeViewFactory;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.messages.LocaleMessages;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MslsManager;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.cache.ConfigXml;
import com.telsazo.viewer.listener.BooleanCallback;
import com.telsazo.viewer.listener.ListCallback;

import java.util.ArrayList;

public class ViewerActivity extends Activity {
	/**
	 * When true, the first onResume shows progress dialog 301 before loading starts.
	 */
	protected static boolean showUpdateOnResume = true;
	protected static boolean trackProgress = true;
	/**
	 * Makes the next onResume return at once after clearing it; while it is set, onPause keeps the
	 * viewer's selection.
	 */
	public static boolean skipNextResume = false;
	public static Context appContext = null;
	protected ThemeHost viewer;
	protected ConfigXml pageIndicator;
	protected Dialog customDialog;
	protected AlertDialog updateDialog;
	protected int initialPageCount = 2;
	protected String mspsUrl;
	/**
	 * Page from the move-page extra, -1 when absent; onResume sets it back to -1 once it is used.
	 */
	protected int pendingPage = 0;
	/**
	 * Set when the viewer rejects the page index listener; a later resume then shows the viewer.
	 */
	protected boolean needsRelayout = false;
	private BroadcastReceiver userPresentReceiver = null;
	protected boolean hasResumed = false;
	/**
	 * Each AsyncTask here can be executed only once, so one activity instance loads once.
	 */
	protected ViewerLoadTask localLoadTask = new ViewerLoadTask(this);
	protected ViewerLoadTask2 remoteLoadTask = new ViewerLoadTask2(this);
	protected PageDownloadTask downloadTask = new PageDownloadTask(this);

	protected MslsManager mspsBook;
	protected boolean finishing = false;
	protected CountDownTimer exitTimer = null;
	boolean mapLoaded = false;

	protected Handler uiHandler = new ViewerHandler(this);

	/**
	 * Code 1 shows message 204 as a toast, marks finishing and sends message 1 to uiHandler after
	 * 1500 ms; other codes show confirm dialog 302.
	 */
	private void handleError(int error) {
		if (error == 1) {
			Toast.makeText(this,
					LocaleMessages.getLocalizedMessage(204), 1500)
					.show();
			finishing = true;
			Message message = new Message();
			message.what = 1;
			uiHandler.sendMessageDelayed(message, 1500);
		} else {
			showDialog(302);
		}
	}

	/**
	 * Builds the theme viewer for every toolbar type except 1000; returns null when
	 * ViewerErrorState shows its error dialog, leaving pendingPage unset.
	 */
	private ThemeHost setupViewer() {		
		viewer = ThemeViewFactory.create(this);
		if (!viewer.addPageIndexListener(new VersionStateListener(this))) {
			needsRelayout = true;			
		}
		viewer.setActivityIntent(getIntent());
		if (!ViewerErrorState.showErrorDialog(this)) {
			// The extra is read as an int while moveExtraKey keeps its default name, otherwise as
			// a long narrowed to int; both default to -1.
			if (ViewerPaths.moveExtraKey.equalsIgnoreCase("EXTRA_MAG_MOVE_PAGE")) {
				pendingPage = getIntent().getIntExtra(
						ViewerPaths.moveExtraKey,
						-1);
			} else {
				pendingPage = (int) getIntent().getLongExtra(
						ViewerPaths.moveExtraKey,
						-1);
			}
		} else {
			return null;
		}
		return viewer;
	}

	/**
	 * pageTo is how many pages are usable from the start and pageMax the total; both feed the
	 * saved state and the finish broadcast.
	 */
	private void finishViewer() {
		int pageTo = 0;
		int pageMax = 0;
		// Toolbar bit 4 keeps the statistics log, otherwise the statistics are reset.
		if((viewer.getToolbarConfig() & 4) != 0) {
			StatisticsUtils.saveLog(ViewerPaths.bookPath);
		}
		else{
			StatisticsUtils.reset();
		}
		
		if (!ViewerErrorState.hasError()) {
			if (mspsBook != null) {
				pageMax = mspsBook.sequence.size();
				// count the pages loaded without a gap from the first one
				for (int i = 0; i < pageMax; i++) {
					// Loaded flags true, true, false, true give pageTo 2 and pageMax 4.
					if (!((DownloadFile) mspsBook.sequence.get(i)).loaded) {
						break;
					}
					pageTo = i + 1;
				}
			} else if (viewer.getBook() != null) {
				// A local book counts as fully loaded, so pageTo equals its page count.
				pageMax = viewer.getBook().getPageCount();
				pageTo = pageMax;
			}
			if ((viewer.getPageViewer() != null) && pageMax > 0) {
				// State is saved for toolbar bit 1, or in remote mode with a page sequence.
				if (((viewer.getToolbarConfig() & 1) != 0)
						|| ((BookBase.mode == 1 && mspsBook != null) && (mspsBook.sequence != null))) {
					pageIndicator.saveState(viewer.getCurrentPageNum(), pageTo,
							pageMax);
				}
			}
			// Toolbar bit 2 broadcasts the finish action with both counts, only when some pages
			// exist.
			if ((viewer.getToolbarConfig() & 2) != 0 && pageMax > 0) {
				Log.e("ViewerActivity", "DBG0001_TEST_ACTION_MAG_VIEWER_FINISH");
				Intent resultIntent = new Intent(ViewerPaths.finishAction);
				resultIntent.putExtra("extra_msls_page_to", pageTo);
				resultIntent.putExtra("extra_msls_page_max", pageMax);
				getBaseContext().sendBroadcast(resultIntent);
			}
		}
		// The file manager is cleared and message 12 sent even when an error skipped the steps
		// above.
		MspsFileManager.getInstance().clear();
		Message message = new Message();
		message.what = 12;
		uiHandler.sendMessage(message);
	}

	/**
	 * Supplies the filter for the viewer's receiver in onCreate; subclasses can override it to add
	 * actions.
	 */
	protected IntentFilter addUserPresentAction(IntentFilter filter) {
		filter.addAction(Intent.ACTION_USER_PRESENT);
		return filter;
	}

	protected void showViewer() {
		((RelativeLayout) viewer).setVisibility(View.VISIBLE);
		// Cancels the exit timer created in onCreate only once, since the field is then set to
		// null.
		if (exitTimer != null) {
			exitTimer.cancel();
			exitTimer = null;
		}
		viewer.toggleScrap();
	}

	protected void startDownload(MslsManager book) {
		// Runs the page download task on the thread pool; ViewerActivityMPD overrides this to
		// queue the book with its download service.
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	protected void showVersionUpdateDialog() {
		// Only version code 2 shows the dialog, and the viewer is made invisible at the same time.
		if (viewer.getVersionCode() == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Update");
			builder.setMessage(LocaleMessages
					.getLocalizedMessage(301));
			builder.setPositiveButton(getResources().getText(
					android.R.string.ok), new RetryDialogListener(this));
			builder.setNegativeButton(getResources().getText(
					android.R.string.cancel), new DismissDialogListener(this));
			((RelativeLayout) viewer).setVisibility(View.INVISIBLE);
			updateDialog = builder.show();
		}
	}

	/**
	 * Variant of setupViewer for toolbar type 1000: it adds no page index listener and treats a
	 * long move-page extra as one-based.
	 */
	protected ThemeHost setupMagViewer() {
		// No theme has type 1000, so it takes the theme that a missing extra gives.
		ToolBarBase.currentIndex = 98;
		viewer = ThemeViewFactory.create(this);
		viewer.setActivityIntent(getIntent());
		if (!ViewerErrorState.showErrorDialog(this)) {
			if (ViewerPaths.moveExtraKey.equalsIgnoreCase("EXTRA_MAG_MOVE_PAGE")) {
				pendingPage = getIntent().getIntExtra(
						ViewerPaths.moveExtraKey,
						-1);
			} else {
				pendingPage = (int) getIntent().getLongExtra(
						ViewerPaths.moveExtraKey,
						-1);
				// A long extra of 5 gives page 4; an absent one gives -2.
				pendingPage--;
			}
		} else {
			return null;
		}
		return viewer;
	}

	protected void startLoading() {
		// Remote loading needs both a nonzero mode and a URL, which onCreate sets together.
		if (BookBase.mode != 0 && mspsUrl != null) {
			remoteLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"");
		} else {
			localLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}

	protected void cancelLoading() {
		if (BookBase.mode == 0) {
			localLoadTask.cancel(true);
		} else {
			remoteLoadTask.cancel(true);
		}

		// The first call only marks the download task finished; a call made once it is finished
		// clears the file manager.
		if (downloadTask.finished == false) {
			downloadTask.finished = true;
		} else {
			MspsFileManager.getInstance().clear();
		}
	}

	/**
	 * With RESULT_OK: 1 goes to the page in the move-page extra (negative values ignored),
	 * 2 checks scraps, and 3, 4 and 5 signal ready, one image item and finish to the camera
	 * listener. Otherwise: 1 toggles the scrap view, and 6 shows the viewer and signals the mail
	 * listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent contentIntent) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && contentIntent != null) {
				int ext = contentIntent.getIntExtra(ViewerPaths.moveExtraKey,
						-1);
				if (ext >= 0) {
					viewer.goToPage(ext);
				}
			} else if (requestCode == 2 && contentIntent != null) {
				viewer.isScrapped();
			} else if (requestCode == 3) {
				ListCallback cb = viewer.getOnActionCameraListener();
				if (cb != null) {
					cb.onReady();
				}
			} else if (requestCode == 4) {
				// Request 4 reads the image from the returned data into a one-item list for the
				// camera listener.
				Uri path = contentIntent.getData();
				String base64 = ImageUtils.getImageData(this, path);
				ListCallback cb = viewer.getOnActionCameraListener();
				ArrayList<String> list = new ArrayList<String>();
				list.add(base64);
				if (cb != null) {
					cb.onItems(list);
				}
			} else if (requestCode == 5) {
				ListCallback cb = viewer.getOnActionCameraListener();
				if (cb != null) {
					cb.onFinish();
				}
			}
		} else {
			if (requestCode == 1) {
				viewer.toggleScrap();
			} else if (requestCode == 6) {
				showViewer();

				BooleanCallback cb = viewer.getOnSendMailListener();
				if (cb != null) {
					cb.onToggle(true);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, contentIntent);
	}

	@Override
	public void onBackPressed() {
		// In landscape without an error, back is ignored here.
		if (ViewerErrorState.hasError() || !viewer.isLandscape()) {
			// A nonzero errorState goes to handleError until finishing is set; code 1 sets it, so
			// a second press finishes.
			if (ViewerFlags.errorState != 0
					&& !finishing) {
				handleError(ViewerFlags.errorState);
			} else {
				// finishing is set first so onDestroy does not cancel and reset again.
				finishing = true;
				cancelLoading();
				ViewerErrorState.reset();
				finishViewer();
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Static context and error state are shared by all instances, so each creation resets them
		// and the singleton book.
		appContext = getApplicationContext();
		ViewerErrorState.reset();
		StatisticsUtils.initStartTime();
		needsRelayout = false;
		hasResumed = false;
		
		if (BookBase.getInstance() != null) {
			BookBase.getInstance().reset();
		}

		// The no-title feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		DebugChecker.setLevel(1);

		mspsUrl = getIntent().getStringExtra("EXTRA_MAG_MSLS_URL");
		if (mspsUrl != null) {
			DebugLog.tag = mspsUrl.toString();
		}
		DebugLog.logMessage("ViewerActivity", "DBG0001_mMslsUrl = " + mspsUrl);
		// A missing URL selects local mode 0; a present one selects remote mode 1, with spaces
		// encoded as %20 and a new MslsManager for the pages.
		if (mspsUrl == null) {
			BookBase.mode = 0;
		} else {
			BookBase.mode = 1;
			mspsUrl = mspsUrl.replace(" ", "%20");
			mspsBook = new MslsManager();
		}
		// Toolbar type defaults to 98; only 1000 takes setupMagViewer.
		ToolBarBase.currentIndex = getIntent().getIntExtra("MAG_TOOL_BAR_TYPE", 98);
		ThemeHost viewer;
		if(ToolBarBase.currentIndex == 1000){
			viewer = setupMagViewer();
		}
		else{
			viewer = setupViewer();
		}
		if (ViewerFlags.cacheEnabled && viewer != null) {
			viewer.restoreState(savedInstanceState);
		}
		// On an error or a null viewer, no content view, receiver or exit timer is set up.
		if (ViewerErrorState.hasError() || (viewer == null)) {
			this.userPresentReceiver = null;
		} else {
			setContentView((RelativeLayout) viewer);
			this.userPresentReceiver = viewer.getBroadcastReceiver();
			// Registration failures are only logged.
			try {
				IntentFilter filter = new IntentFilter();
				this.registerReceiver(this.userPresentReceiver,
						addUserPresentAction(filter));
			} catch (Exception e) {
				DebugLog.logException("ViewerActivity", e);
			}

			// A 3000 ms timer ticking every 1000 ms; showViewer cancels it.
			this.exitTimer = new ViewerTimer(this, 3000, 1000);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// 301 is the progress dialog, cancelable by back but not by touches outside; 302 asks to
		// confirm exit; 1000 shows the stored error; other ids come from the viewer.
		if (id == 301) {
			customDialog = new CircleProgressDialog(this);
			dialog = customDialog;
			customDialog.setCancelable(true);
			customDialog.setCanceledOnTouchOutside(false);
			customDialog
					.setOnCancelListener(new BackPressCancelListener(this));

			((CircleProgressDialog) dialog).setInfinite(true);
			((CircleProgressDialog) dialog).setShowPercent(true);

			((CircleProgressDialog) dialog).setMessage(LocaleMessages
					.getLocalizedMessage(302));

		} else if (id == 302) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(LocaleMessages
					.getLocalizedMessage(205))
					.setPositiveButton(android.R.string.ok,
							new ExitDialogListener(this))
					.setNegativeButton(android.R.string.cancel,
							new CloseDialogListener(this));
			// Create the AlertDialog object and return it
			dialog = builder.create();
		} else if (id == 1000) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ViewerErrorState.getErrorTitle())
					.setMessage(ViewerErrorState.getErrorMessage())
					.setPositiveButton("Finish", new ExitConfirmListener(this));
			dialog = builder.create();
		} else {
			dialog = viewer.getDialog();
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels and resets only when nothing has set finishing, as onBackPressed and handleError
		// do.
		if (!this.finishing) {
			this.finishing = true;
			cancelLoading();
			ViewerErrorState.reset();
			viewer.reloadPages();
		}
		if (ViewerFlags.cacheEnabled) {
			viewer.getMapView().onDestroy();
		}
		// Unregisters only when onCreate got a receiver from the viewer.
		if (this.userPresentReceiver != null) {
			unregisterReceiver(this.userPresentReceiver);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (ViewerFlags.cacheEnabled) {
			viewer.getMapView().onLowMemory();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ViewerFlags.cacheEnabled) {
			viewer.getMapView().onPause();
		}
		// While the progress dialog shows, the selection and the update dialog are left as they
		// are.
		if ((customDialog != null) && (customDialog.isShowing() == true)) {
			return;
		}
		if (!skipNextResume) {
			viewer.clearSelection();
		}
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ViewerFlags.cacheEnabled) {
			viewer.getMapView().onResume();
		}

		// A set skipNextResume swallows exactly one resume.
		if (skipNextResume) {
			skipNextResume = false;
			return;
		} else if (hasResumed && (customDialog != null)
				&& (customDialog.isShowing() == true)) {
			return;
		}

		// The first resume starts loading; later ones reapply state.
		if (!hasResumed) {
			if (showUpdateOnResume) {
				showDialog(301); 
			}
			startLoading();
		} else {
			Log.e("ViewerActivity", "DBG0001 onResume ErrorManager.isError() = "
					+ ViewerErrorState.hasError());
			if (!ViewerErrorState.hasError()) {
				KeyguardManager manager = (KeyguardManager) this
						.getSystemService(Context.KEYGUARD_SERVICE);
				// Under the keyguard the pending page is applied once and hasResumed is not set.
				if (manager.inKeyguardRestrictedInputMode()) {
					viewer.setIsKeyguard(true);
					if (pendingPage >= 0) {
						viewer.getPageViewer().setSelectedItemPosition(
								pendingPage);
						pendingPage = -1;
					}
				} else {
					// Applies the relayout that setupViewer requested and drops any pending page.
					if (needsRelayout) {
						showViewer();
						((RelativeLayout) viewer)
								.setVisibility(View.VISIBLE);
						pendingPage = -1;
					}
					hasResumed = true;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's state is saved only when caching is on, matching the restore in onCreate.
		if (ViewerFlags.cacheEnabled) {
			viewer.getMapView().onSaveInstanceState(outState);
		}
	}

}
