/*
 * Handles a tap on a share target. It hides the list and captures the current theme view to a
 * bitmap file. It then sends that file as a JPEG stream with ACTION_SEND to the tapped app's
 * package, and records the page number, package and app label for statistics.
 */
package com.telsazo.theme.preset.share2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.statistics.StatisticsUtils;

import java.io.File;

class ShareTargetClickListener implements AdapterView.OnItemClickListener {
	final ShareListController owner;
	
	ShareTargetClickListener(ShareListController owner) {
		this.owner = owner;
	}
	@Override
	public void onItemClick(AdapterView list, View view, int pos, long id) {
		
		final ResolveInfo info = (ResolveInfo) list.getItemAtPosition(pos);
		owner.shareList.setVisibility(View.INVISIBLE);					

		// The capture is written to a file first, because the intent carries a file Uri rather
		// than the bitmap.
		final String file = ImageUtils.saveBitmapToFile(FunctionButtonView.captureBitmap(owner.theme));
		final Uri uri = Uri.fromFile(new File(file));

		final Intent intent = new Intent();
		// Setting the package sends straight to the chosen app instead of letting the system pick
		// a handler.
		intent.setPackage(info.activityInfo.packageName);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		((Activity) owner.context).startActivity(intent);				
		owner.shareList.setVisibility(View.INVISIBLE);

		// The label is resolved again here so the statistics record gets the app's display name.
		String name = info.loadLabel(((Activity) owner.context).getPackageManager()).toString();
		StatisticsUtils.addSns(owner.theme.getCurrentPageNum(), info.activityInfo.packageName, name); 
		
	}
}
