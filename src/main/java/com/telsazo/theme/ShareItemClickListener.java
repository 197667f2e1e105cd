/*
 * Shares a capture of the current page with the app picked from the share list. The capture is
 * written to a file, and that file's URI is sent in an ACTION_SEND intent limited to the chosen
 * package.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.utils.image.ImageUtils;

import java.io.File;

class ShareItemClickListener implements AdapterView.OnItemClickListener {

	final ThemeNavigator navigator;

	ShareItemClickListener(ThemeNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While the page list overlay is open, a tap on the share list only closes the overlay and
		// nothing is shared.
		if (navigator.dimLayout.getVisibility() == View.VISIBLE) {
			navigator.dimLayout.setVisibility(View.INVISIBLE);
		} else {
			ResolveInfo resolveInfo = (ResolveInfo) parent
					.getItemAtPosition(position);
			navigator.owner.shareList.setVisibility(View.INVISIBLE);

			// 이미지 만들기
			Bitmap image = FunctionButtonView.captureBitmap((ThemeHost) navigator.owner);
			// The returned path is wrapped in a file URI for EXTRA_STREAM, so the receiving app
			// reads the saved JPEG.
			String path = ImageUtils.saveBitmapToFile(image);

			// 쉐어
			Uri imageUri = Uri.fromFile(new File(path));

			Intent intent = new Intent();
			// Limits delivery to the package of the tapped entry rather than any app that handles
			// ACTION_SEND.
			intent.setPackage(resolveInfo.activityInfo.packageName);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			((Activity) navigator.getContext()).startActivity(intent);
			navigator.owner.shareList.setVisibility(View.INVISIBLE);
		}
	}
}
