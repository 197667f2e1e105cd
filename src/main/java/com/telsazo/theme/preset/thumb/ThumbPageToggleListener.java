/*
 * Toggles the strip's container from its button: a visible container is hidden, and in any other
 * state showPage closes the theme popup and shows the strip on the selected page.
 */
package com.telsazo.theme.preset.thumb;

import android.view.View;

class ThumbPageToggleListener implements View.OnClickListener {
    final ThumbPageController controller;

    ThumbPageToggleListener(ThumbPageController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        if (this.controller.container.getVisibility() == View.VISIBLE) {
            this.controller.container.setVisibility(View.INVISIBLE);
        } else {
            this.controller.showPage();
        }
    }
}
