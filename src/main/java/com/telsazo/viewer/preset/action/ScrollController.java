/*
 * Base fling controller whose methods do nothing and never report a fling; FlingScroller overrides
 * all three.
 */
package com.telsazo.viewer.preset.action;

public abstract class ScrollController {
    public void startFling(int startY, int deltaY, boolean isFling) {
    }

    public boolean isFlinging() {
        return false;
    }

    public void stopFling() {
    }
}
