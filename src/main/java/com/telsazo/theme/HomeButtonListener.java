/*
 * Click handler that removes the bookmark from the owning ThemeListViewer's page viewer.
 */
package com.telsazo.theme;

import android.view.View;

class HomeButtonListener implements View.OnClickListener {
   final ThemeListViewer owner;

   HomeButtonListener(ThemeListViewer owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      this.owner.pageViewer.removeBookmark();
   }
}
