package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the android-wheel library's number adapter (not served by any registry): the
 * range of whole numbers that a WheelView shows.
 */
public class NumericWheelAdapter {
	public final int minValue;
	public final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
}
