package kankan.wheel.widget;

/**
 * Stand-in for the android-wheel library's scroll callback: the wheel starts and stops turning.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
