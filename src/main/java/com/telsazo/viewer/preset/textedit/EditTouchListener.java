/*
 * Shows the item's style bar on every touch-down without forcing it, and returns false so the
 * field still handles the touch normally.
 */
package com.telsazo.viewer.preset.textedit;

import android.view.MotionEvent;
import android.view.View;

class EditTouchListener implements View.OnTouchListener {

    final EditTextItem item;

    EditTouchListener(EditTextItem item) {
        this.item = item;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction()== MotionEvent.ACTION_DOWN)
            item.setControllerVisible(View.VISIBLE, false);
        return false;
    }
}
