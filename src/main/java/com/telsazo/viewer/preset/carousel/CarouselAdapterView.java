package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view of items with one selected position. The selection is reported to the listener through
 * RepeatHandler, which waits while the view is busy moving its items.
 */
public abstract class CarouselAdapterView extends ViewGroup {
    /** True while the items move, so the selection is not final yet. */
    boolean busy = false;
    int selectedPosition = -1;
    private CarouselSelectionListener listener;
    private RepeatHandler notifier;

    public CarouselAdapterView(Context context) {
        super(context);
    }

    public void setOnItemSelectedListener(CarouselSelectionListener listener) {
        this.listener = listener;
    }

    public abstract View getSelectedView();

    void selectionChanged() {
        if (listener == null)
            return;
        if (notifier == null)
            notifier = new RepeatHandler(this);
        notifier.removeCallbacks(notifier);
        notifier.post(notifier);
    }

    void handlePending() {
        if (listener == null)
            return;
        if (selectedPosition >= 0)
            listener.onItemSelected(this, getSelectedView(), selectedPosition, selectedPosition);
        else
            listener.onNothingSelected(this);
    }
}
