/*
 * When the field gains focus, the style bar is bound to this field and forced visible; when it
 * loses focus, the bar's text size and gravity are copied back into the item's TextEditProperties.
 */
package com.telsazo.viewer.preset.textedit;

import android.view.View;
import android.widget.EditText;

class EditFocusListener implements View.OnFocusChangeListener {

    final EditTextItem item;

    EditFocusListener(EditTextItem item) {
        this.item = item;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            item.controllerView.bindEditor((EditText) v, item);
            item.setControllerVisible(View.VISIBLE, true);
        } else {
            ((TextEditProperties)item.layout).fontSize = (int)item.controllerView.textSize;
            ((TextEditProperties)item.layout).gravity = item.controllerView.gravity;
        }
    }
}
