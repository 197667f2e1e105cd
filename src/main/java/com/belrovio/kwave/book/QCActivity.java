/*
 * Full-screen activity for a circular cover window that shows a slideshow of images from the "qc"
 * folder under the app's external files directory. onCreate reads the circle size and position
 * from system settings and resources and sizes the cover view to the circle. Online, it then
 * starts a DownloadTask; offline, it builds the ViewFlipper from files already on disk. While the
 * activity is resumed, the cover-event receiver stays registered and a 25 s auto-flip task is
 * posted on the handler. The first touch on the flipper stops automatic flipping; later touches
 * are read as swipes between images.
 */
package com.belrovio.kwave.book;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.belrovio.kwave.book.manager.ActivityCollector;
import com.belrovio.kwave.book.manager.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class QCActivity extends Activity implements View.OnTouchListener {
	private final boolean initialized = true;
	private final String logTag = "[QuickCoverSamepleCode1]";
	
	/**
	 * Static, so these values are shared by every instance of this activity in the process.
	 */
	static boolean quickCircleEnabled = false;
	static int coverType = 0;
	static boolean coverReady = true;
	/**
	 * Circle geometry in pixels. loadCoverSettings fills it in and layoutCover uses it.
	 */
	int circleWidth = 0, circleHeight = 0, circleXPos = 0, circleYPos = 0, circleDiameter = 0;
	int coverState = 0;
	private Window window = null;
	private ContentResolver contentResolver = null;
	Button backButton = null, rightButton = null, leftButton = null;
	boolean flipping = false;
	boolean animating = false;
	private int flags = 0;
	ImageView splashView = null, loadingView = null;
	BitmapDrawable splashDrawable = null, errorDrawable = null, contentDrawable = null, leftDrawable = null, rightDrawable = null;
	boolean autoFlipping = false;
	
	ActivityCollector coverManager = ActivityCollector.getInstance();
	
	Context appContext = null;
	ViewFlipper imageFlipper = null;
	/**
	 * The x positions of the last press and release, compared in onTouch to detect a swipe.
	 */
	float touchDownX = 0, touchUpX = 0;
	Handler handler = new Handler();
	Runnable autoFlipTask = new QCActivityRunnable(this);
	
	public static Uri getImageUri(Context inContext, File fileImage) {
	    String filePath = fileImage.getAbsolutePath();
	    Cursor cursor = inContext.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[] { MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[] { filePath }, null);

	    if (cursor != null && cursor.moveToFirst()) {
	        // Only the first matching row is used, and the cursor is closed before the uri is
	        // built.
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        cursor.close();
	        Uri baseUri = Uri.parse("content://media/external/images/media");
	        return Uri.withAppendedPath(baseUri, "" + id);
	    } 
	    else {
	        if (cursor != null) {
	            cursor.close();
	        }
	        if (fileImage.exists()) {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Images.Media.DATA, filePath);
	            return inContext.getContentResolver().insert(
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        } else {
	            return null;
	        }
	    }
	}	

	// Receives the LG accessory cover events
	private BroadcastReceiver coverReceiver = new QCCoverReceiver(this);
	
    private void registerCoverReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
		appContext.registerReceiver(coverReceiver, intentFilter);
    }
    
    final void addWindowFlags() {
		window = getWindow();
		if(window != null) {
		    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		            | WindowManager.LayoutParams.FLAG_FULLSCREEN
		            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}    	
    }

    final boolean setupFlipper() {
    	boolean retval = false;
		imageFlipper = (ViewFlipper)this.findViewById(R.id.viewFlipper);
		imageFlipper.setOnTouchListener(this);
		// A missing folder shows the error image and an exit button instead of a slideshow.
		File dir = new File(appContext.getExternalFilesDir(null), "qc");
		if ( dir.exists() ) {
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			File[] files = dir.listFiles();
			try {
				// File order compares path names, so images play in name order. If sorting fails,
				// the error is ignored and the listing order is kept.
				Arrays.sort(files);
			}
			catch(Exception e) { }
			for(File file : files) {
				// Subfolders are skipped. Each file becomes one ImageView, in sorted order.
				if (!file.isDirectory()) {
					Uri imgUri = getImageUri(appContext, file.getAbsoluteFile());
					uriList.add(imgUri);
				}
			}
			for(int i=0; i<uriList.size(); i++) {
				ImageView imageView = new ImageView(appContext);
				imageView.setImageURI(uriList.get(i));

				imageFlipper.addView(imageView);
			}
			// Once flipping starts, the flipper advances every 2500 ms.
			imageFlipper.setFlipInterval(2500);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			// True whenever the folder exists, even if it holds no images.
			retval = true;
		}
		else {
			splashView.setImageResource(R.drawable.loading_error);
			splashView.setVisibility(View.VISIBLE);
			Button exitButton = (Button) findViewById(R.id.back_btn);
			exitButton.setVisibility(View.VISIBLE);
			exitButton.setOnClickListener(new QCExitClickListener(this));
		}
		
		return retval;
    }
    
    private void setupBackButton() { 
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new QCCloseClickListener(this));
    }

    private void setupNavButtons() { 
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		leftButton.setOnClickListener(new QCLeftButtonListener(this));
		rightButton.setOnClickListener(new QCRightButtonListener(this));
    }

    public void clearWindowFlags() {
		window = getWindow();
		if(window != null) {
		    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
    }

	void layoutCover(View coverView) {
		// The cover view's layout params must be FrameLayout params, or this cast throws. The
		// circle is set as a square with side circleDiameter.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((FrameLayout)coverView).getLayoutParams();
		params.width = circleDiameter;
		params.height = circleDiameter;
		// A negative x position keeps the existing left margin.
		if(circleXPos >= 0) {
		    params.leftMargin = circleXPos;
		}
		String dev = android.os.Build.DEVICE;
		Boolean supported = false;
		if (dev.equals("g3") || dev.equals("tiger6")) {
			supported = true;
		}
		// On the two listed devices the y position is used as given. Elsewhere the circle is
		// centred vertically in the window height; for example, height 1200 and diameter 1000 add
		// 100 to the top margin.
		if (supported){
		    params.topMargin = circleYPos;
		} else {
			params.topMargin = circleYPos + (circleHeight - circleDiameter)/2;
		}
	}
    
    public void scheduleAutoFlip() {
    	// Posts autoFlipTask to run 25000 ms from now. cancelAutoFlip removes any pending post.
    	handler.postDelayed(autoFlipTask, 25000);
    }
    
    public void cancelAutoFlip() {
    	handler.removeCallbacks(autoFlipTask);
    }
    
	@TargetApi(19)
	void loadCoverSettings() {
	    Log.d(logTag, "initializeViewInformationFromDB");
	    if (contentResolver != null) { 
		Log.d(logTag, "initializeViewInformationFromDB");
		// A missing setting reads as 0, so quickCircleEnabled is true only when the stored value
		// is 1.
		quickCircleEnabled = (Settings.Global.getInt(contentResolver, "quick_view_enable", 0) == 1) ? true : false;
		Log.d(logTag, "quickCircleEnabled:" + quickCircleEnabled);
		coverType = Settings.Global.getInt(contentResolver, "cover_type", 0);
		try {
		// getIdentifier returns 0 for an unknown name, and getDimensionPixelSize then throws
		// NotFoundException, which the catch below handles.
		int id = getResources().getIdentifier("config_circle_window_width", "dimen", "com.lge.internal");
		circleWidth = getResources().getDimensionPixelSize(id);
		Log.d(logTag, "circleWidth:" + circleWidth);
		id = getResources().getIdentifier("config_circle_window_height", "dimen", "com.lge.internal");
		circleHeight = getResources().getDimensionPixelSize(id);
		Log.d(logTag, "circleHeight:" + circleHeight);
		id = getResources().getIdentifier("config_circle_window_x_pos", "dimen", "com.lge.internal");
		circleXPos = getResources().getDimensionPixelSize(id);
		Log.d(logTag, "circleXpos:" + circleXPos);
		id = getResources().getIdentifier("config_circle_window_y_pos", "dimen", "com.lge.internal");
		circleYPos = getResources().getDimensionPixelSize(id);
		Log.d(logTag, "circleYpos:" + circleYPos);
		id = getResources().getIdentifier("config_circle_diameter", "dimen", "com.lge.internal");
		circleDiameter = getResources().getDimensionPixelSize(id);
		Log.d(logTag, "circleDiameter:" + circleDiameter);		
		} catch (Resources.NotFoundException e) {
			// Not an LG cover device: the circle is the largest square of the window.
			circleWidth = getResources().getDisplayMetrics().widthPixels;
			circleHeight = getResources().getDisplayMetrics().heightPixels;
			// Example: a 1080 by 1920 display gives a diameter of 1080. The x and y positions keep
			// whatever values they had.
			circleDiameter = Math.min(circleWidth, circleHeight);
		}
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coverManager.add(this);
		setContentView(R.layout.activity_qc);
		addWindowFlags();		
		
		View coverView = findViewById(R.id.cover_main_view);
		 
		// appContext and contentResolver must be set before loadCoverSettings and setupFlipper use
		// them. The buttons must exist before setupFlipper makes them visible.
		appContext = getApplicationContext();
		contentResolver = getContentResolver();
		
		loadCoverSettings();
		setupNavButtons();
		setupBackButton();
		
		layoutCover(coverView);
		
		splashView = (ImageView) findViewById(R.id.qr_splash);
		if(AppUtils.isNetworkConnected(this)) {
			splashView.setImageResource(R.drawable.contents_loading);
			splashView.setVisibility(View.VISIBLE);
			
			DownloadTask downloadTask = new DownloadTask(this, this);
			// Online, the images come from DownloadTask, and the splash shows the loading image in
			// the meantime.
			downloadTask.execute(new String[] { "" });
		} else {
			File dir = new File(this.getExternalFilesDir(null), "qc");
			if ( dir.exists() ) {
				File[] files = dir.listFiles();
				int count = 0;
				for(File file : files) {
					if (!file.isDirectory()) {
						count++;
					}
				}
				// Offline, cached images are shown only when there are more than two files: three
				// files start the slideshow, two leave it unstarted.
				if (count > 2) {
					splashView.setImageResource(R.drawable.contents_loading);
					splashView.setVisibility(View.VISIBLE);
					setupFlipper();
					splashView.setVisibility(View.GONE);
					
					imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_right));
					imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_left));
					imageFlipper.startFlipping();
					// With autoFlipping set, the next touch stops the slideshow instead of being
					// read as a swipe.
					autoFlipping = true;
				}
			} 
			else {
				splashView.setImageResource(R.drawable.loading_error);
				splashView.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
			}		
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		coverManager.remove(this);
		cancelAutoFlip();
	}
	
	@Override	
	protected void onPause() {
		super.onPause();
		// Undoes the registration made on the application context in onResume, so each pause
		// removes exactly one registration.
		appContext.unregisterReceiver(coverReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		addWindowFlags();
		registerCoverReceiver();
		// Each resume posts a new auto-flip task. onDestroy removes any that are still pending.
		scheduleAutoFlip();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While auto-flipping, a touch only stops flipping and returns false. Touches after that
		// are tracked as swipes.
		if (v == imageFlipper) {
			if ( autoFlipping ) {
				autoFlipping = false;
				imageFlipper.stopFlipping();
			}
			else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					touchUpX = event.getX();

					// A swipe needs more than 100 px of horizontal travel. Example: down at 400
					// and up at 250 moves left and shows the next image; up at 550 shows the
					// previous one; shorter moves change nothing.
					if (touchUpX + 100 < touchDownX) {
						imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_right));
						imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_left));
						imageFlipper.showNext();
					} else if (touchUpX > touchDownX + 100) {
						imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.animator.appear_from_left));
						imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.animator.disappear_right));
						imageFlipper.showPrevious();
					}
				}

				// Every tracked touch restarts the 25 s auto-flip countdown. Returning true on the
				// press lets the release event arrive.
				cancelAutoFlip();
				scheduleAutoFlip();
				return true;
			}
		}
		
		return false;
	}

}
