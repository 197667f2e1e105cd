package com.telsazo.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.spsviewer.ViewerPaths;

/**
 * Saves a capture of the current page as a scrap and notifies the user. It acts only while canScrap
 * is true, i.e. the selected page has no scrap file yet.
 */
class ScrapClickListener implements View.OnClickListener {

	final ThemeNavigator navigator;

	ScrapClickListener(ThemeNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void onClick(View v) {
		if (navigator.owner.canScrap) {

			StatisticsUtils.countClick(navigator.owner.getCurrentPageNum(),
					1);
			// 이미지 만들기
			Bitmap newImage = FunctionButtonView
					.captureBitmap((ThemeHost) navigator.owner);
			// The same capture is saved and, in edit mode, previewed.
			String path = ImageUtils.saveScrap(ViewerPaths.scrapPath,
					newImage, navigator.owner.book.title,
					navigator.owner.book.year, navigator.owner.book.month,
					navigator.owner.pageViewer.getSelectedItemPageNum());

			// edit mode(삭제 가능)
			if (ThemeViewer.editMode) {
				ImageView img = new ImageView(
						navigator.getContext());
				navigator.owner.addView(img);
				// The preview is 80% of the screen each way, e.g. 1080x1920 gives 864x1536;
				// tapping it removes it.
				PageLayoutHelper.setRelativeRule(img,
						(int) (Size.screenWidth * 0.8),
						(int) (Size.screenHeight * 0.8), 13);
				img.setOnClickListener(new RemoveViewClickListener(
						this));
				img.setImageBitmap(newImage);
			}

			// Only a returned path turns the button on and blocks a second scrap of this page.
			if (path != null) {
				navigator.owner.scrapButton
						.setBackgroundDrawable(ViewerResources
								.loadResourceDrawable(navigator.getContext(),
										"msv_d_scrap_on"));
				navigator.owner.canScrap = false;
			}

			// 스크랩 완료 메세지 띄우기
			if (path == null) {
				return;
			}
			AlertDialog alertDialog;
			AlertDialog.Builder builder;
			// The notice is shown only when saving returned a path.
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(navigator.getContext(),
							android.R.style.Theme_Holo_Dialog));
			alertDialog = builder
					.setTitle("알림")
					.setMessage(
							"스크랩 되었습니다.\n보관함에서 보기, 삭제 등 편집이 가능하십니다.")
					.setPositiveButton(android.R.string.ok,
							new DialogDismissListener(this)).create();
			navigator.theme.setDialog(alertDialog);
			((Activity) navigator.getContext()).showDialog(10);
		}
	}
}
