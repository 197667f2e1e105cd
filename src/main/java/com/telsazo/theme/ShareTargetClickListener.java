/*
 * Sends a screen capture to the app picked from the classic share-target list. A tap while the dim
 * layer is visible only dismisses the layer. Otherwise the list is hidden, the screen is captured
 * to a file, and an ACTION_SEND intent with an image/jpeg type and the file's Uri as EXTRA_STREAM
 * is started.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.utils.image.ImageUtils;

import java.io.File;

class ShareTargetClickListener implements OnItemClickListener {
	ClassicNavigator owner;
	ShareTargetClickListener(ClassicNavigator owner) {
		this.owner = owner;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// The first tap closes the dim layer without sharing, so a second tap is needed to share.
		if(owner.dimLayout.getVisibility() == View.VISIBLE) {
			owner.dimLayout.setVisibility(View.INVISIBLE);
			return;
		}
		// The list's items are ResolveInfo entries, one per target app.
		ResolveInfo item = (ResolveInfo) parent.getItemAtPosition(position);
		owner.owner.pageList.setVisibility(View.INVISIBLE);
		String path = ImageUtils.saveBitmapToFile(FunctionButtonView.captureBitmap((ThemeHost) owner.owner));

		final Uri bitmap = Uri.fromFile(new File(path));

		Intent mail = new Intent();
		// setPackage limits the send to the chosen app instead of asking the system to pick one.
		mail.setPackage(item.activityInfo.packageName);
		mail.setAction(Intent.ACTION_SEND);
		mail.setType("image/jpeg");
		mail.putExtra(Intent.EXTRA_STREAM, bitmap);
		((Activity)owner.getContext()).startActivity(mail);
		// The list is hidden again after startActivity.
		owner.owner.pageList.setVisibility(View.INVISIBLE);
	}
}
