/*
 * Closes the owning popup when its close button is tapped, passes null to the page viewer to clear
 * the open popup, and records the tap under the close button's name and the current page.
 */
package com.telsazo.viewer.preset.popup;

import android.view.View;

import com.telsazo.utils.statistics.StatisticsUtils;

class PopupCloseClickListener implements View.OnClickListener {
    final PopupElement owner;
    PopupCloseClickListener(PopupElement owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        this.owner.setPopupOpen(false);
        this.owner.theme.getPageViewer().setPopupCloseEnable(null);
        StatisticsUtils.recordAction(this.owner.theme.getCurrentPageNum(),this.owner.closeButtonModel.name);
    }
}
