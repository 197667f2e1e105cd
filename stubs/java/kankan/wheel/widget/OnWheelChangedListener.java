package kankan.wheel.widget;

/**
 * Stand-in for the android-wheel library's change callback: the wheel's item changed.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
