/*
 * A Dialog with a fullscreen window and no title bar. The feature is requested in the constructor
 * because requestWindowFeature must come before any setContentView.
 */
package com.telsazo.theme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class FullscreenDialog extends Dialog {

	public FullscreenDialog(Context context) {
		super(context);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
