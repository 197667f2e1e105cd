package com.telsazo.viewer.preset.textedit;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

/**
 * Keeps the model's text, as HTML, in step with what the reader types.
 */
class EditTextWatcher implements TextWatcher {

    final EditTextItem item;

    EditTextWatcher(EditTextItem item) {
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ((TextEditProperties)item.layout).text = Html.toHtml(s);
    }
}
