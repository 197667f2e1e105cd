/*
 * Toggles the inline grid from its button: a visible grid is hidden, and in any other state
 * scrollToCurrentPage closes the theme popup and shows the grid on the selected page.
 */
package com.telsazo.theme.preset.thumb;

import android.view.View;

class ThumbGridToggleListener implements View.OnClickListener {
    final ThumbGridController controller;

    ThumbGridToggleListener(ThumbGridController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        if (this.controller.gridView.getVisibility() == View.VISIBLE) {
            this.controller.gridView.setVisibility(View.INVISIBLE);
        } else {
            this.controller.scrollToCurrentPage();
        }
    }
}
