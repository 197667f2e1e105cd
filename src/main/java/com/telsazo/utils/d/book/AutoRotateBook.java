/*
 * Book variant that sets crop sizes for an orientation given by the caller and, when rotation is
 * enabled, allows display only while the activity requests a portrait, sensor portrait or
 * unspecified orientation.
 */
package com.telsazo.utils.d.book;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

public class AutoRotateBook extends BookBase {
	public String pathOverride;


	protected AutoRotateBook() {}


	public void setCropSize(boolean portrait, int cropWidth, int cropHeight) {
		if (portrait) {
			portraitCropWidth = cropWidth;
			portraitCropHeight = cropHeight;
			return;
		}
		landscapeCropWidth = cropWidth;
		landscapeCropHeight = cropHeight;
	}


	@Override
	public boolean isAllowed(Context context) {
		if (rotateOrientation) {
			// The context must be an Activity here, or the cast fails.
			int orientation = ((Activity)context).getRequestedOrientation();
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || 
					orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || 
					orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				return true;
			}
			return false;
		}
		return portrait;
	}
}
