/*
 * Click handler for the thumbnail button. It hides the owner's overlay, then opens
 * ThemeThumbGridViewActivity with the book id, scroll position, current page, title, year, month
 * and current page number as extras. It uses request code 1, so the result returns to the hosting
 * activity's onActivityResult.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.preset.thumb.ThemeThumbGridViewActivity;

class ThumbButtonListener implements View.OnClickListener {
   final TopBarView owner;

   ThumbButtonListener(TopBarView owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      this.owner.owner.hideOverlay();
      // The view's context must be an Activity for the startActivityForResult cast below to
      // succeed.
      Intent intent = new Intent(this.owner.getContext(), ThemeThumbGridViewActivity.class);
      intent.putExtra("EXTRA_THUMB_PATH", this.owner.owner.bookId);
      intent.putExtra("EXTRA_THUMB_START", this.owner.owner.scrollPosition);
      intent.putExtra("EXTRA_THUMB_MAX", this.owner.owner.currentPage);
      intent.putExtra("EXTRA_BG_IMG_NAME", "msv_d_grid_thum_view_bg_p");
      intent.putExtra("MAG_CONTENT_NAME", this.owner.owner.book.title);
      intent.putExtra("MAG_CONTENT_YEAR", this.owner.owner.book.year);
      intent.putExtra("MAG_CONTENT_MONTH", this.owner.owner.book.month);
      intent.putExtra(ViewerPaths.moveExtraKey, this.owner.owner.getCurrentPageNum());
      intent.putExtra("EXTRA_THUMB_USE_SNP", true);
      ((Activity)this.owner.getContext()).startActivityForResult(intent, 1);
   }
}
