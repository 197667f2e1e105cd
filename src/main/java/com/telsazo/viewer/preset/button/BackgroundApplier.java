/*
 * Runs on the button's handler thread after a background load and sets the loaded drawables as the
 * view background.
 */
package com.telsazo.viewer.preset.button;

class BackgroundApplier implements Runnable
{
    final BackgroundLoader loader;

    BackgroundApplier(BackgroundLoader loader)
    {
        this.loader = loader;
    }

    public void run()
    {

        // With a pressed image, a state list swaps images on press and activation; otherwise the
        // normal drawable is set alone, and it may still be null.
        if (this.loader.view.pressedDrawable != null)
        {
            this.loader.view.setBackgroundDrawable(ButtonView.createStateDrawable(this.loader.view.normalDrawable, this.loader.view.pressedDrawable));
        }
        else
        {
            this.loader.view.setBackgroundDrawable(this.loader.view.normalDrawable);
        }
    }
}
