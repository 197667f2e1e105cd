/*
 * Scrolls the activity's grid to initialPosition; setupGrid posts it 15 ms after attaching the
 * filled adapter.
 */
package com.telsazo.theme.preset.thumb;

class ScrollToCurrentRunnable implements Runnable {
    final ThemeThumbGridViewActivity activity;

    ScrollToCurrentRunnable(ThemeThumbGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gridView.setSelection(activity.initialPosition);
    }
}
