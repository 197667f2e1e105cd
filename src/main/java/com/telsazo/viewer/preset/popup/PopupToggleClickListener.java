/*
 * Handles taps on a popup's open button: it closes the popup only when the button model is
 * selected and the popup is open, opens it in every other case, and then records the tap.
 */
package com.telsazo.viewer.preset.popup;

import android.view.View;

import com.telsazo.utils.statistics.StatisticsUtils;

class PopupToggleClickListener implements View.OnClickListener {
    final PopupElement owner;
    PopupToggleClickListener(PopupElement owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        boolean result = !this.owner.openButtonModel.selected || !this.owner.popupOpen;
        this.owner.setPopupOpen(result);
        StatisticsUtils.recordAction(this.owner.theme.getCurrentPageNum(),this.owner.openButtonModel.name);
    }
}
