package kankan.wheel.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.NumberPicker;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Stand-in for the android-wheel library's WheelView (not served by any registry). It hands the
 * work on to Android's own NumberPicker: the adapter's range, the current item, cyclic turning,
 * and the change and scroll callbacks.
 */
public class WheelView extends NumberPicker implements NumberPicker.OnValueChangeListener,
		NumberPicker.OnScrollListener {
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private boolean scrolling;

	public WheelView(Context context) {
		super(context);
		setOnValueChangedListener(this);
		setOnScrollListener(this);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		setMinValue(adapter.minValue);
		setMaxValue(adapter.maxValue);
	}

	/**
	 * In this stub the index is the shown number itself, which getCurrentItem also returns; in the
	 * library both count items from 0, so with an adapter from 1 to 12 its item 0 is the number 1.
	 */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		if (getValue() != old) {
			onValueChange(this, old, getValue());
		}
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	/** NumberPicker keeps its own fling motion. */
	public void setInterpolator(Interpolator interpolator) {
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, oldVal, newVal);
		}
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE && !scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		} else if (scrollState == SCROLL_STATE_IDLE && scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}
}
