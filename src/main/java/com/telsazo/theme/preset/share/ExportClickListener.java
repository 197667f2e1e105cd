/*
 * Adds or removes a bookmark for the current page. When the bookmark_scrap setting is on, a new
 * bookmark also saves a captured image of the theme under the book's title, year, month and page
 * number.
 */
package com.telsazo.theme.preset.share;

import android.view.View;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageUtils;

class ExportClickListener implements View.OnClickListener
{
	final FunctionButtonView owner;

	ExportClickListener(FunctionButtonView functionbuttonview)
	{
		owner = functionbuttonview;
	}

	@Override
	public void onClick(View view)
	{
		// Toggles the scrap state of the current page
		if (owner.theme.getPageViewer().hasBookmark())
		{
			owner.theme.getPageViewer().removeBookmark();
		}
		else
		{
			// Without bookmark_scrap, addBookmark receives a null path.
			final String s = ((ButtonSettings) owner.layout).bookmarkScrap ? ImageUtils.saveScrap(ViewerPaths.bookmarksPath,
					FunctionButtonView.captureBitmap(owner.theme), BookBase.getInstance().title,
					BookBase.getInstance().year, BookBase.getInstance().month,
					owner.theme.getPageViewer()
							.getSelectedItemPageNum()) : null;
			owner.theme.getPageViewer().addBookmark(s, "");
			// The button is hidden after a bookmark is added.
			owner.button.setVisibility(View.INVISIBLE);
		}
	}

}
