package com.telsazo.theme;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.statistics.StatisticsUtils;

/**
 * Captures the screen as a scrap once; canScrap blocks further captures until ScrapActionListener
 * sets it again.
 */
class ScrapCaptureClickListener implements OnClickListener {
	ClassicNavigator owner;
	ScrapCaptureClickListener(ClassicNavigator owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (owner.owner.canScrap) {
			// Call on capturing
			StatisticsUtils.countClick(owner.owner.getCurrentPageNum(), 1);
			Bitmap bitmap = FunctionButtonView.captureBitmap((ThemeHost)owner.owner);
			// Stored under scrapPath, keyed by title, year, month and page.
			String scrapPath = ImageUtils.saveScrap(ViewerPaths.scrapPath, bitmap, owner.owner.book.title, owner.owner.book.year, owner.owner.book.month, owner.owner.pageViewer.getSelectedItemPageNum() );
			
			if (ClassicThemeView.editMode) { // Show the captured image; a click removes it
				ImageView viewCapture = new ImageView(owner.getContext());
				owner.owner.addView(viewCapture);
				// The preview is 80 percent of the screen, truncated: 1280x800 gives 1024x640.
				PageLayoutHelper.setRelativeRule(viewCapture, (int)(Size.screenWidth * 0.8), (int)(Size.screenHeight * 0.8), 13);
				viewCapture.setOnClickListener(new CaptureRemoveClickListener(this));
				viewCapture.setImageBitmap(bitmap);
			}
			// A null path leaves the button and canScrap unchanged, so the user can try again.
			if(scrapPath != null) {
				owner.owner.scrapButton.setBackgroundDrawable((ViewerResources.loadResourceDrawable(owner.getContext(), "msv_d_scrap_on")));
				owner.owner.canScrap = false;
			}
		}

	}
}
