/*
 * A toolbar theme that turns ViewerFlags.enableSync on when built. In setup it computes margins,
 * creates a page viewer placed at those margins with an AltPageListener, sets the book from page
 * 0, adds the web overlay, sizes the map and shows itself before the base setup runs. Page
 * position callbacks are ignored.
 */
package com.telsazo.theme;

import android.app.Activity;

import com.telsazo.spsviewer.ViewerFlags;
import com.common.util.LayoutUtils;

public class DefaultThemeView extends ToolBarBase {
   public DefaultThemeView(Activity activity) {
      super(activity);
      ViewerFlags.enableSync = true;
   }

   @Override
   protected void createPageViewer() {
      super.createPageViewer();
      LayoutUtils.setRelativeRule(this.pageViewer, -1, -1, -1);
      this.pageViewer.setOrigin(this.viewerLeftMargin, this.viewerTopMargin);
      this.pageViewer.setOnPageSelectedListener(new AltPageListener(this));
   }

   @Override
   public void onPagePosition(String rootPath, int beginIndex, int totalPages) {
   }

   @Override
   public void setup() {
      this.computeDensityMargins();
      this.createPageViewer();
      this.setBookWithStart(this.book, 0);
      this.initWebOverlay();
      this.updateMapSize();
      this.show();
      this.onPagePosition(this.book.getRootPath(), this.book.getBeginIndex(), this.book.getTotalPages());
      super.setup();
   }
}
