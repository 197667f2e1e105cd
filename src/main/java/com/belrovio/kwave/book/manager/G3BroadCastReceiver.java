/*
 * Reacts to a cover accessory broadcast by opening one of two screens. Cover state 1 schedules
 * QuickCoverLauncher and state 0 schedules MainActivityLauncher, each after 250 ms. Nothing is
 * launched when isOtherAppInForeground finds another package's activity on top. The launchers
 * record which screen they opened in launchedState.
 */
package com.belrovio.kwave.book.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import java.util.List;

public class G3BroadCastReceiver extends BroadcastReceiver {
    static boolean isRegistered;
    private final boolean quickCoverEnabled = true;
    private final String logTag = "[QuickCoverSamepleCode1]";
    static int retryCount;
    static boolean enabled = true;
    private int coverState = 0;
    int spareCounterD = 0;
    int spareCounterE = 0;
    int spareCounterF = 0;
    int spareCounterG = 0;
    int spareCounterH = 0;
    public int launchedState;
    private Window window = null;
    private ContentResolver resolver = null;


    /**
     * Asks the activity manager for the single most recent task and compares the package of its
     * top activity with this app's package; an empty list counts as this app being in front.
     * getRunningTasks is deprecated, and newer platforms may return only the caller's own tasks.
     */
    public static boolean isOtherAppInForeground(Context context) {
      // Get the activity manager.
      final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // Retrieve the top running task in the system.
      final List<ActivityManager.RunningTaskInfo> appsTop = am.getRunningTasks(1);
      // If there was one, return true if our package name is not the package of its top activity
      return !appsTop.isEmpty() && !appsTop.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is logged and ignored.
        if (action == null) {
            Log.d("Qc", "null");
            return;
        }
        if("com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(action)){
            android.util.Log.d("[QuickCoverSamepleCode1]", "ACTION_ACCESSORY_COVER_EVENT");
            // A missing extra defaults to 0, which is then handled as the cover being opened.
            coverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
            android.util.Log.d("[QuickCoverSamepleCode1]", "mQuickCoverState:"+coverState);

            Log.d("Qc", "value = " + coverState);

            if (coverState == 1) {
                Log.d("QC", "closed");
                if (!isOtherAppInForeground(context)) {

                    // A Handler made without a looper argument uses the current thread's looper,
                    // which for onReceive is normally the main thread, and runs the launcher 250
                    // ms later.
                    new Handler().postDelayed(new QuickCoverLauncher(this, context), 250);
                }
            } else if (coverState == 0) {
                Log.d("QC", "opened");
                if (!isOtherAppInForeground(context)) {
                    // Any state other than 0 or 1 launches nothing.
                    new Handler().postDelayed(new MainActivityLauncher(this, context), 250);
                }
            }
        }
    }
}
