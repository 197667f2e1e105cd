/*
 * Shows a preset image that shifts with device tilt. raise registers it for the first
 * accelerometer and loads the image. onSensorChanged truncates each reading and passes it to
 * updateScreen, which moves the view by the SensorParallax offset, and reloadPages unregisters it
 * and restores the placeholder. clearSelection pauses and isScrapped resumes the movement without
 * touching the registration, and readings are ignored while the view is zoomed. setFlags,
 * dispatchTouch, reset and setScale use the view without a null check, so handleEvent must run
 * before them.
 */
package com.telsazo.viewer.preset.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.sensor.SensorParallax;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Image preset item whose position follows the accelerometer.
 */
public class TiltImageController extends PresetNode implements SensorEventListener {

	private SensorManager sensorManager;
	private boolean paused = false;
	private boolean imageLoaded =false;
	public PresetImageView view;

	private Display display;

	public TiltImageController(Context context, String source) {
		this.context = context;
		this.source = source;

		this.layout = new PresetItem();

		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		// The context must be an Activity, since it is cast to one to get the default display used
		// for parallax.
		display = ((WindowManager) ((Activity) this.context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	@Override
	public void updateScreen(float x, float y, Display display) {
		/**
		 * 여기 좌표가 IMAGE 의 위치를 나타내므로 여기서 테스크 수정하면됨.
		 */
		Point res = SensorParallax.computeOffset(x, y, index, display);
		// The offset is added to the stored position when the margins are applied; view must
		// already exist.
		computeBounds(res.x, res.y, layout);

		PageLayoutHelper.applyLayoutMargins(view, (int)(layout.positionX + res.x), (int)(layout.positionY + res.y), layout.width, layout.height);

		super.updateScreen(x, y, display);
	}

	@Override
	public void handleEvent(ScalableLayout parent, final Action layoutData) {

			// The view is always created and added to parent, with no image size lookup, lock
			// check or edit wrapper.
			view = new PresetImageView(context);
			view.setTag(this.source);

			view.setModel(layout);

			view.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
			parent.applyLayout(view, this.layout);

			parent.addView(view);
	}

	@Override
	public void handleActionEvent(String type, final Action layoutData) {

		// As in ImageController, the Action becomes the layout, its base and position are shifted
		// by the parent's offset, and index feeds SensorParallax.
		this.layout = layoutData;
		this.layout.positionX = this.layout.baseX += this.offsetX;
		this.layout.positionY = this.layout.baseY += this.offsetY;
		this.index = this.layout.accelerometerMaxOffset;
	}

	@Override
	public void setFlags(boolean active, boolean animated) {

		if (active) {
				view.bringToFront();
				// Visibility follows ImageController.setFlags without a container: an enter
				// animation first, else the view is shown only when no animation is attached.
				PageLayoutHelper.layoutPresetScaled(view, layout, view.scale);

				if (view.touchHandler.hasEnterAnimation()) {
					view.touchHandler.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);
				}
				else if (view.getAnimation() == null) {
					view.setVisibility(View.VISIBLE);
					if (animated)
						view.startAnimation(fadeIn);
				}
		}
		else {
			if (this.view.getVisibility() == View.VISIBLE)
			{
				view.setVisibility(View.INVISIBLE);
				view.clearAnimation();
				if(animated)
					view.startAnimation(fadeOut);

			}

		}
		super.setFlags(active, animated);
	}

	@Override
	public boolean dispatchTouch(int x, int y) {
		// A hit needs the visible view to contain the point strictly, unless a child claims it
		// through super.
		return super.dispatchTouch(x, y) || view.getVisibility() == View.VISIBLE && (x > layout.positionX && y > layout.positionY && x < layout.positionX + layout.width && y < layout.positionY + layout.height);
	}

	@Override
	public void setTheme(ThemeHost theme) {
		this.theme = theme;
	}

	@Override
	public void addChild(PresetNode controller) {
		// Only offset and index pass to children; active and locked are not copied here.
		controller.offsetX = layout.baseX;
		controller.offsetY = layout.baseY;
		controller.index = this.index;
		super.addChild(controller);
	}

	@Override
	public void hide() {
		super.hide();
	}

	/** @see PresetNode#collectViews */
	@Override
	public ArrayList collectViews() {
		ArrayList array = new ArrayList();
		array.add(view);

		ArrayList children = super.collectViews();
		if (children != null) {
			for (Object o : children)
				array.add((View)o);

			return array;
		} else {

			return array;
		}
	}

	@Override
	public void raise() {

		// Registration happens on every raise and only when an accelerometer exists; with none,
		// the image still loads but never moves.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			Sensor s = sensors.get(0);
			sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
		}
		String path = AttributeHelper.resolvePath(layout.path);

		if(view != null) {
			if (!this.layout.edit && !TextUtils.isEmpty(this.layout.colorText)) {
				view.setBackgroundColor(layout.color);
			} else if (!imageLoaded && (view.getBackground() == null || (view.getBackground() instanceof SizedDrawable))) {
				if(this.layout.edit && new File(AttributeHelper.resolvePath(this.layout.userPath)).exists()) {
					ImageLoader.loadImage(AttributeHelper.resolvePath(this.layout.userPath), view, 3, true, this.layout.scale,new Size(this.layout.width, this.layout.height));
				} else if (!(TextUtils.isEmpty(path))) {

					ImageLoader.loadImage(path, view, 3, true, this.layout.scale,new Size(this.layout.width, this.layout.height));

				}
			}
		}

		super.raise();
	}

	/** @see PresetNode#reset */
	@Override
	public void reset() {

		view.touchHandler.animate((int) layout.positionX, (int) layout.positionY, layout.width, layout.height, false);
		super.reset();

	}

	@Override
	public void reloadPages() {

		// Unregistering stops sensor updates, and the placeholder put back below makes the next
		// raise load the image again.
		sensorManager.unregisterListener(this);
		if (view != null) {
			view.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
			view.setVisibility(View.INVISIBLE);
			view.clearAnimation();
		}
		super.reloadPages();
	}

	@Override
	public void clearSelection() {

		// paused stops onSensorChanged from moving the view while the listener stays registered.
		paused = true;
		super.clearSelection();
	}

	@Override
	public void isScrapped() {
		super.isScrapped();
		paused = false;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		// Readings are applied only at scale 1.0, so tilt does not move a zoomed view.
		if (view != null && view.scale == 1.0f && sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// Values truncated to two decimals; axes are swapped and inverted for the screen.
			float x = (int)(event.values[0] * 100) / 100f;
			// Truncation is toward zero: 9.876 becomes 9.87 and -1.239 becomes -1.23.
			float y = (int)(event.values[1] * 100) / 100f;
			if (!paused)
				updateScreen(-y, -x, display);
		}
	}

	@Override
	public void setAnimationScale(float progress) {
		super.setAnimationScale(progress);
		if (view != null)
		{
			if(layout.path.equalsIgnoreCase("1_image210.png")){
				Log.e("ActionImageController","KDS3393_path");
			}
			// Animation progress goes to the view's controller.
			view.touchHandler.applyProgress(progress);
		}
	}

	@Override
	public void setScale(float scale) {
		// The scale is always stored, but the view is laid out and super.setScale called only
		// while the view is not invisible; setFlags applies the stored scale later.
		view.scale = scale;
		if (view.getVisibility() != View.INVISIBLE)
		{
			PageLayoutHelper.layoutPresetScaled(view, layout, view.scale);
			super.setScale(scale);
		}
	}
}
