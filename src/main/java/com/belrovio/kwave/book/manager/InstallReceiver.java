/*
 * Shows an install-related toast for package broadcasts, but only when the context passed to
 * onReceive is a specific activity type. PACKAGE_ADDED toasts in MainActivity. MY_PACKAGE_REPLACED
 * and PACKAGE_REPLACED toast in IntroActivity, choosing between two messages by its isFinished
 * state.
 */
package com.belrovio.kwave.book.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belrovio.kwave.book.IntroActivity;
import com.belrovio.kwave.book.MainActivity;
import com.belrovio.kwave.book.R;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {		
        String action = intent.getAction();		

        // Expects a non-null action; PACKAGE_INSTALL is skipped, and any action not matched below
        // passes through every branch and does nothing.
        if(action.compareTo("android.intent.action.PACKAGE_INSTALL") != 0) {
            if(action.compareTo("android.intent.action.PACKAGE_ADDED") == 0) {

                if(context instanceof MainActivity) {
                    Toast.makeText(context, context.getResources().getString(R.string.install_done_click_message), Toast.LENGTH_LONG).show();
                }
            } else if(action.compareTo("android.intent.action.MY_PACKAGE_REPLACED") == 0) {

                if(context instanceof IntroActivity) {
                    //end of installing
                    Toast.makeText(context, ((IntroActivity) context).isFinished() ?
                            context.getResources().getString(R.string.install_done_click_message) :
                            context.getResources().getString(R.string.install_open_click_message), Toast.LENGTH_SHORT).show();
                }
            } else if(action.compareTo("android.intent.action.PACKAGE_REPLACED") == 0) {

                if (context instanceof IntroActivity) {
                    //end of installing
                    Toast.makeText(context, ((IntroActivity) context).isFinished() ?
                            context.getResources().getString(R.string.install_done_click_message) :
                            context.getResources().getString(R.string.install_open_click_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
