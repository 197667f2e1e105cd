/*
 * Forwards clicks on the button view to PresetButton.onPrepare.
 */
package com.telsazo.viewer.preset.button;

import android.view.View;

class ClickListener implements View.OnClickListener
{
    final PresetButton button;

    ClickListener(PresetButton button)
    {
        this.button = button;
    }

    public void onClick(View view)
    {
        this.button.onPrepare();
    }
}
