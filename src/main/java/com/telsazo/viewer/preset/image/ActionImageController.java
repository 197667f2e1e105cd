/*
 * Shows one preset image as a ZoomImageView on a scalable page and drives its placement, loading,
 * visibility and animation. handleEvent creates the view from the layout, which must be a
 * ZoomPresetElement, and attaches it to the parent. Several later calls (setFlags, reset,
 * setScale, dispatchTouch) use imageView without a null check, so handleEvent has to succeed
 * first. handleActionEvent swaps in a new layout and shifts it by this node's offset. raise loads
 * the image lazily, and reloadPages puts the placeholder back so the next raise loads it again.
 */
package com.telsazo.viewer.preset.image;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.sensor.SensorParallax;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ActionImageController extends PresetNode
{
	public ZoomImageView imageView;
	/**
	 * True when layout.path is a resource path; that image is set once in handleEvent and is never
	 * reloaded or replaced by raise or reloadPages.
	 */
	private boolean hasBackground = false;

	public ActionImageController(Context context, String imageName)
	{
		this.context = context;
		this.source = imageName;
		this.layout = new PresetItem();
	}

	@Override
	public void updateScreen(float roll, float pitch, Display display)
	{
		// The tilt offset depends on index, which handleActionEvent takes from the action; for
		// example positionX 100 with offset.x 12 gives a left margin of 112.
		Point offset = SensorParallax.computeOffset(roll, pitch, index, display);
		computeBounds(offset.x, offset.y, layout);

		PageLayoutHelper.applyLayoutMargins(this.imageView, (int) (layout.positionX + offset.x), (int) (layout.positionY + offset.y), layout.width, layout.height);

		super.updateScreen(roll, pitch, display);
	}

	public void drawContent(Action action, AnimationBuilder builder)
	{
		// Before handleEvent has created the view this does nothing; when the action has an
		// animation the view stays invisible until the builder's animations on the renderer,
		// placed with this node's offsets, show it.
		if (imageView != null)
		{
			if (action.getAnimation() != null)
			{
				imageView.setVisibility(View.INVISIBLE);
			}

			builder.applyAnimations(offsetX, offsetY, imageView.renderer, action);

		}
	}

	@Override
	public void handleEvent(ScalableLayout layoutParent, Action action)
	{
		// Without a size in the layout, the size is taken from the image file
		boolean isSkipWorking = layout.height == 0 &&
				layout.width == 0;
		if (isSkipWorking)
		{
			// In this mode no view is created, so imageView stays null.
			if (BookBase.mode == 1)
				return;

			Size size = ImageUtils.readImageSize(AttributeHelper.resolvePath(layout.path), layout.scale);
			if (size == null)
			{
				Log.e("ActionImageController", "ERROR:Invalied image path");
				// Returning here also leaves imageView null.
				return;
			}
			applySize(size);
		}
		else
		{
			new Size(layout.width, layout.height);
		}

		// The cast fails unless the layout is a ZoomPresetElement; setModel also rebases its
		// xPos/yPos and multiplies its defaultScale.
		imageView = new ZoomImageView(context);
		imageView.setTag(source);
		imageView.setModel((ZoomPresetElement) layout);
		// A placeholder of the layout's size; raise treats this drawable as "not loaded yet".
		imageView.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));

		hasBackground = isResourcePath(layout.path);
		if (hasBackground)
			imageView.setBackgroundDrawable(loadDrawable(context, layout.path));

		// An ActionPageView places the view itself; any other parent sizes it from its own layout
		// params.
		if (layoutParent instanceof ActionPageView)
			layoutParent.applyLayout(imageView, layout);
		else
		{
			ViewGroup.LayoutParams params = layoutParent.getLayoutParams();
			PageLayoutHelper.layoutPresetWithSize(imageView, layout, params.width, params.height);
		}

		// In edit mode or when locked the view is built but not attached to the parent.
		if (!layout.edit && !locked)
			layoutParent.addView(imageView);

		if (!active)
			imageView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void handleActionEvent(String id, Action action)
	{
		// The base is shifted by the node offset and the position follows it, e.g. baseX 40 with
		// offsetX 10 gives baseX and positionX 50; each call on the same action adds the offset
		// again.
		this.layout = action;
		layout.positionX = layout.baseX += offsetX;
		layout.positionY = layout.baseY += offsetY;
		index = action.accelerometerMaxOffset;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		boolean shouldEnable = layout.edit;

	}

	@Override
	public void setFlags(boolean active, boolean restart)
	{
		// Active: the view is raised and laid out at its zoom, then either the renderer's enter
		// animation runs or, with no view animation pending, it is shown and fades in on restart.
		if (active)
		{
			imageView.bringToFront();
			PageLayoutHelper.layoutPresetScaled(imageView, layout, imageView.zoomScale);

			if (imageView.renderer.hasEnterAnimation())
				imageView.renderer.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);
			else if (imageView.getAnimation() == null)
			{
				imageView.setVisibility(View.VISIBLE);
				if (restart)
					imageView.startAnimation(fadeIn);
			}
		}
		else if (imageView.getVisibility() == View.VISIBLE)
		{
			imageView.setVisibility(View.INVISIBLE);
			imageView.clearAnimation();
			if (restart)
				imageView.startAnimation(fadeOut);
		}

		super.setFlags(active, restart);
	}

	@Override
	public boolean dispatchTouch(int x, int y)
	{
		boolean targeted = super.dispatchTouch(x, y);
		// A hit is a child hit or a point strictly inside the visible layout rectangle; with
		// positionX 100 and width 50, x from 101 to 149 hits and 100 or 150 misses.
		return targeted
				|| (imageView.getVisibility() == View.VISIBLE
					&& x > layout.positionX
					&& y > layout.positionY
					&& x < layout.positionX + layout.width
					&& y < layout.positionY + layout.height);
	}

	@Override
	public void setTheme(ThemeHost theme)
	{
		this.theme = theme;
	}

	@Override
	public void addChild(PresetNode child)
	{
		// Children are offset by this node's base position and inherit its flags and sensor index.
		child.offsetX = layout.baseX;
		child.offsetY = layout.baseY;
		child.active = active;
		child.locked = locked;
		child.index = index;
		child.index = index;
		super.addChild(child);
	}

	@Override
	public void hide()
	{
		super.hide();
	}

	@Override
	public ArrayList collectViews()
	{
		// This view comes first, then the views collected by super; the entry is null if
		// handleEvent did not create the view.
		ArrayList vector = new ArrayList();
		vector.add(imageView);
		ArrayList views = super.collectViews();

		if (views != null)
		{
			Iterator i = views.iterator();
			while (i.hasNext())
				vector.add(i.next());
		}
		return vector;
	}

	@Override
	public void raise()
	{
		String resolved = AttributeHelper.resolvePath(layout.path);

		if (imageView != null)
		{
			// Outside edit mode a colour from colorText wins over any image.
			if (!layout.edit && !TextUtils.isEmpty(layout.colorText))
				imageView.setBackgroundColor(layout.color);
			else if (!hasBackground)
			{
				// Loading only happens while the view still shows the placeholder or nothing, so a
				// loaded image is not loaded twice; in edit mode an existing user file is
				// preferred to layout.path.
				if (imageView.getBackground() == null || imageView.getBackground() instanceof SizedDrawable)
				{
					if (layout.edit && new File(AttributeHelper.resolvePath(layout.userPath)).exists())
						ImageLoader.loadImage(AttributeHelper.resolvePath(layout.userPath), imageView, 3, true, layout.scale, new Size(layout.width, layout.height));
					else if (!TextUtils.isEmpty(resolved))
						ImageLoader.loadImage(resolved, imageView, 3, true, layout.scale, new Size(layout.width, layout.height));
				}
			}
		}

		// An active view animates in to its layout rectangle each time it is raised.
		if (imageView != null && !active)
			imageView.setVisibility(View.INVISIBLE);
		else if (imageView != null)
			imageView.renderer.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);

		super.raise();
	}

	@Override
	public void reset()
	{
		// Animates the view back to its layout rectangle.
		imageView.renderer.animate((int) layout.positionX, (int) layout.positionY, layout.width, layout.height, false);
		super.reset();
	}

	@Override
	public void reloadPages()
	{
		// The placeholder is restored so the next raise() loads the image again. A resource-path
		// image, which raise() does not load, is kept.
		if (imageView != null)
		{
			if (!hasBackground)
				imageView.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
			imageView.setVisibility(View.INVISIBLE);
			imageView.clearAnimation();
		}
		super.reloadPages();
	}

	@Override
	public void clearSelection()
	{
		super.clearSelection();
	}

	@Override
	public void isScrapped()
	{
		super.isScrapped();
	}

	@Override
	public void setAnimationScale(float scale)
	{
		super.setAnimationScale(scale);
		if (imageView != null)
		{
			if (layout.path.equalsIgnoreCase("1_image210.png"))
				Log.e("ActionImageController", "DBG7011_path");
			// The renderer receives the scale as its animation progress.
			imageView.renderer.applyProgress(scale);
		}
	}

	@Override
	public void setScale(float scale)
	{
		// The zoom is stored in every case, but the view is laid out again and children rescaled
		// only when it is not INVISIBLE, so a GONE view is still laid out.
		imageView.zoomScale = scale;
		if (imageView.getVisibility() != View.INVISIBLE)
		{
			PageLayoutHelper.layoutPresetScaled(imageView, layout, imageView.zoomScale);
			super.setScale(scale);
		}
	}
}
