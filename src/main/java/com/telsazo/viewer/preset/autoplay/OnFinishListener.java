/*
 * Callback that AutoPlayTimer runs when an auto-play countdown finishes.
 */
package com.telsazo.viewer.preset.autoplay;

public interface OnFinishListener {
    void onFinished();
}
