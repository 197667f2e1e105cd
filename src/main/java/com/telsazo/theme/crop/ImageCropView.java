/*
 * A layout holding one ImageView that the user pans with one finger and zooms with two, inside a
 * frame taken from a PresetItem. One-finger events go to a GestureDetector: its scroll callback
 * shifts the image, and a long press asks the ThemeHost to run an action on the stored
 * ListCallback. Two-finger moves compare the current span with the span recorded when the second
 * pointer went down, and lay the image out again at a larger or smaller size. On release,
 * applyCropLayout turns the image's live bounds into layout params so later passes keep the pan
 * and zoom. setImageView must come before setImage or any touch, setModel before the first
 * release, and setToolbar before any long press.
 */
package com.telsazo.theme.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.util.BitmapUtil;
import com.common.util.LayoutUtils;
import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.PresetItem;

import java.io.IOException;
import java.util.ArrayList;

public class ImageCropView extends InterceptingLayout implements GestureDetector.OnGestureListener {

	/** view which display picture */
	private ImageView imageView;
	/**
	 * Span when the pinch began. Zero means no pinch is active; while it is non-zero,
	 * single-finger events are kept away from the gesture detector.
	 */
	private float startDistance = 0;
	/**
	 * Set while one scale step runs; a move that finds it set is consumed without scaling.
	 */
	private boolean scaling = false;
	/** image attribute for resotre originial size */
	private int startWidth = 0, startHeight = 0, startLeft = 0, startTop = 0;

	/** current cropped image's attribute */
	private int cropHeight = 0, cropWidth = 0, cropLeft = 0, cropTop = 0;

	/** toolbar callback run on long press */
	private ThemeHost toolbar;
	/** item passed to the toolbar on long press */
	private ListCallback imageItem;

	/**
	 * distance between the first two pointers, scaled by 1.2
	 */
	private float spanDistance(MotionEvent event) {
		// Only pointers 0 and 1 are measured; a third finger does not change the span.
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return FloatMath.sqrt((dx * dx) + (dy * dy)) * 1.2f;
	}

	private GestureDetector gestureDetector;

	/**
	 * The page size becomes the limit for the decoded image, and the view is then placed at the
	 * model's position and size inside the parent.
	 */
	public static ImageCropView create(Context context, ViewGroup parent, PresetItem model, int pageWidth, int pageHeight) {
		ImageCropView cropView = new ImageCropView(context, new Size(pageWidth, pageHeight));
		parent.addView(cropView);
		cropView.setModel(model);
		LayoutUtils.setChildLayout(parent, cropView, model.width, model.height, (int) model.positionX, (int) model.positionY);
		return cropView;
	}

	public ImageCropView(Context c, Size pageSize) {
		super(c);
		this.cropSize = pageSize;
		setClickable(true);

		gestureDetector = new GestureDetector(c, this);
	}

	private Size cropSize;

	/**
	 * The right and bottom margins are what is left of the frame past the image. Example: frame
	 * 300x200 and image at 20,10 sized 250x150 give 300-270=30 and 200-160=40. The result is
	 * negative when the image runs past the frame.
	 */
	private void applyCropLayout() {
		PresetItem model = this.model;
		int cropRight = model.width - (imageView.getLeft() + imageView.getWidth());
		int cropBottom = model.height - (imageView.getTop() + imageView.getHeight());
		PageLayoutHelper.setRelativeLayout(imageView, imageView.getWidth(), imageView.getHeight(), imageView.getLeft(), imageView.getTop(),
				cropRight, cropBottom, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Adds the view which displays the picture and keeps the item used on long press.
	 */
	public void setImageView(ImageView view, ListCallback item) {
		imageView = view;
		addView(imageView);
		imageItem = item;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	private boolean longPressEnabled = true;

	/**
	 * longPressEnabled is cleared whenever two fingers are down, so a pinch does not open the
	 * toolbar.
	 */
	@Override
	public void onLongPress(MotionEvent arg0) {
		if (longPressEnabled) toolbar.runAction(imageItem, 1);
	}

	/**
	 * The detector reports distance as previous minus current position, so it is negated to follow
	 * the finger. The offsets bypass layout until applyCropLayout runs on release.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		imageView.offsetLeftAndRight((int) -distanceX);
		imageView.offsetTopAndBottom((int) -distanceY);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	private boolean editMode = true;

	/**
	 * With edit mode off, events are not consumed and the image stays fixed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editMode) return false;

		int action = event.getAction();
		// Two-finger branch: it scales the image and suppresses the long press.
		if (event.getPointerCount() > 1) {
			longPressEnabled = false;
			float distance = spanDistance(event);
			// actions above 0xFF carry a pointer index
			if (action > 255) {
				// The second pointer going down fixes the baseline span and bounds for the scale.
				// Other pointer actions, such as a pointer going up, are just consumed.
				if (action == MotionEvent.ACTION_POINTER_2_DOWN) {
					startDistance = distance;
					startWidth = imageView.getWidth();
					startHeight = imageView.getHeight();
					startLeft = imageView.getLeft();
					startTop = imageView.getTop();
				}
				return true;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				startDistance = distance;
				startWidth = imageView.getWidth();
				startHeight = imageView.getHeight();
				startLeft = imageView.getLeft();
				startTop = imageView.getTop();
				break;
			// Does not reach the gesture detector; it ends the pinch and saves the current bounds.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				Log.e("ImageCropView", "XYZ1000_event.getActionIndex() " + event.getActionIndex());
				startDistance = 0;
				applyCropLayout();
				break;
			// Example: baseline span 200 and image 400x300 at 50,40. A span of 260 gives a change
			// of 60, so the height becomes 360 and the rate 1.2. The width becomes 480, and left
			// and top move back by 30 to 20 and 10.
			case MotionEvent.ACTION_MOVE:
				if (scaling) return true;
				scaling = true;

				float movDistance = distance - startDistance;
				// Changes under one pixel are ignored, so jitter does not re-lay the image.
				if (Math.abs(movDistance) >= 1.0f) {
					cropHeight = (int) (startHeight + movDistance);
					float scaleRate = (float) cropHeight / startHeight;
					cropWidth = (int) (startWidth * scaleRate);
					cropLeft = (int) (startLeft - movDistance / 2);
					cropTop = (int) (startTop - movDistance / 2);

					Log.e("ImageCropView", "XYZ1000_scale movDistance = " + movDistance + " left = " + cropLeft 
							+ " top = " + cropTop + " width = " + cropWidth + " height = " + cropHeight + " scale = " + scaleRate);

					imageView.layout(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
				}
				scaling = false;
				break;
			}
		} else {
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clears the pinch baseline so the next one-finger gesture reaches the detector
				// again. The detector still sees this up event so it can end its gesture.
				if (startDistance != 0) {
					startDistance = 0;
				}
				gestureDetector.onTouchEvent(event);
				applyCropLayout();
				return true;
			// After a pinch, the remaining finger's events skip the detector until it lifts, so
			// leftover movement does not pan the image.
			default:
				if (startDistance == 0) {
					longPressEnabled = true;
					gestureDetector.onTouchEvent(event);
				}
				break;
			}
		}

		// In edit mode every event is consumed, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * If edit mode is false, the attribute can not change and touch events are not handled.
	 */
	public void setEditMode(boolean mode) {
		editMode = mode;
	}

	/**
	 * Set Image width image view.
	 * 
	 * @param list
	 *  list of select images.
	 */
	public void setImage(ArrayList list) {
		// Applies the EXIF orientation when the file's metadata can be read; otherwise it logs the
		// error and keeps the bitmap unrotated.
		Bitmap imgBitmap = BitmapUtil.decodeFile(((String) list.get(0)));

		try {
			ExifInterface ei = new ExifInterface((String) list.get(0));
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			imgBitmap = BitmapUtil.transformBitmap(imgBitmap, BitmapUtil.orientationMatrix(orientation));
		} catch (IOException e) {
			ConfigFileChecker.logException("ImageCropView", e);
		}

		// Only the longer side is checked against its own limit. Example: with a 800x600 limit,
		// 1600x1200 becomes 800x600 and 900x1200 becomes 450x600. An 800x700 image stays 700 tall.
		int width = imgBitmap.getWidth();
		int height = imgBitmap.getHeight();
		if (width > height) {
			if (width > cropSize.width) {
				float _resize = ((float) cropSize.width) / width;
				width = cropSize.width;
				height = (int) (height * _resize);
			}
		} else {
			if (height > cropSize.height) {
				float _resize = ((float) cropSize.height) / height;
				height = cropSize.height;
				width = (int) (width * _resize);
			}
		}

		// Only the view is sized; the bitmap keeps its pixels and is stretched as the view's
		// background.
		LayoutUtils.setRelativeRule(imageView, width, height, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setBackgroundDrawable(new BitmapDrawable(imgBitmap));
	}

	private PresetItem model;

	/**
	 * applyCropLayout reads this model on every release.
	 */
	public void setModel(PresetItem model) {
		this.model = model;
	}

	public void setToolbar(ThemeHost toolbar) {
		this.toolbar = toolbar;
	}
}
