/*
 * Opens ThemeThumbGridViewActivity for a result with request code 1 when the thumbnail button has
 * no inline grid. It hides the theme overlay, then passes the book's root path, first page index
 * and page count, a background image name, the controller's useTitle and snapPath, the book's
 * title, year and month, and the current page number. The controller's context must be an Activity
 * because it is cast to start the screen.
 */
package com.telsazo.theme.preset.thumb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsazo.spsviewer.ViewerPaths;

class ThumbGridLaunchListener implements View.OnClickListener {
    final ThumbGridController controller;

    ThumbGridLaunchListener(ThumbGridController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        this.controller.theme.hideOverlay();
        Intent intent = new Intent(this.controller.context, ThemeThumbGridViewActivity.class);
        intent.putExtra("EXTRA_THUMB_PATH", this.controller.theme.getBook().getRootPath());
        intent.putExtra("EXTRA_THUMB_START", this.controller.theme.getBook().getBeginIndex());
        intent.putExtra("EXTRA_THUMB_MAX", this.controller.theme.getBook().getPageCount());
        intent.putExtra("EXTRA_BG_IMG_NAME", "msv_d_grid_thum_view_bg_p");
        intent.putExtra("EXTRA_THUMB_USE_TITLE", this.controller.useTitle);
        // The mark flag is sent as true regardless of what setCoverMode found.
        intent.putExtra("EXTRA_THUMB_USE_SNP", true);
        intent.putExtra("EXTRA_THUMB_SNP_PATH", this.controller.snapPath);
        intent.putExtra("MAG_CONTENT_NAME", this.controller.theme.getBook().title);
        intent.putExtra("MAG_CONTENT_YEAR", this.controller.theme.getBook().year);
        intent.putExtra("MAG_CONTENT_MONTH", this.controller.theme.getBook().month);
        intent.putExtra(ViewerPaths.moveExtraKey, this.controller.theme.getCurrentPageNum());
        ((Activity) this.controller.context).startActivityForResult(intent, 1);
    }
}
