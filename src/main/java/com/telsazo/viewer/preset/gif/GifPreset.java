/*
 * Plays a sequence of frame images as an animation. handleActionEvent builds the frame list and
 * the per-frame duration, and handleEvent creates the view. raise starts one background decode per
 * frame and a Timer whose RestartTask waits one frame period, then until no recycling is running,
 * and then schedules FrameTickTask. FrameTickTask posts indices to FrameHandler, which shows
 * cached bitmaps on the handler's thread. frameBitmaps and the recycling flag are shared by these
 * tasks and by the RecycleRunnable thread that reloadPages starts. clearSelection pauses playback
 * and isScrapped resumes it.
 */
package com.telsazo.viewer.preset.gif;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.image.PresetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class GifPreset extends PresetNode {
	
	public PresetImageView imageView;
	/**
	 * While true, FrameTickTask skips ticks and keeps the current frame.
	 */
	boolean paused = false;
	private int pendingIndex = 0;
	public int frameIndex = 0;
	public int loopIndex = 0;
	/**
	 * Frame index to Bitmap; a value may be null once it has been recycled.
	 */
	HashMap frameBitmaps = new HashMap();
	Timer frameTimer = null;
	/**
	 * Up while RecycleRunnable runs; BitmapLoadTask drops its results and RestartTask waits.
	 */
	boolean recycling = false;

	/**
	 * Built with the preset, so messages are handled on the constructing thread's looper.
	 */
	Handler frameHandler = new FrameHandler(this);
	
	public GifPreset(Context context, String source){
		super(); 

		this.context = context;
		this.source = source;
		imageView = new PresetImageView(context);
	}

	/**
	 * The first tick fires at once, then one per frame period: a per-frame duration of 0.2 gives
	 * 200 ms. Nothing is scheduled without a timer or with a duration of 0 or less.
	 */
	final void scheduleFrames() {
		Timer timer = frameTimer;
		if (timer != null && ((GifModel) layout).duration > 0) {
			try {
				timer.schedule(new FrameTickTask(this), 0, (int) (((GifModel) layout).duration * 1000));
			} catch (IllegalStateException e) {
				// The timer was cancelled meanwhile; nothing to schedule.
			}
		}
	}

	/**
	 * Hides the image and attaches animations only when the action has one.
	 */
	public void layoutImage(Action action, AnimationBuilder animationBuilder){
		
		if(action.getAnimation() != null){
			imageView.setVisibility(View.INVISIBLE);
			animationBuilder.applyAnimations(offsetX, offsetY, imageView.touchHandler, action);
		}
	}
	
	@Override
	public void handleEvent(ScalableLayout layout, Action action) {


		// The placeholder view is replaced. No background is set here, because frames arrive
		// through setImageBitmap.
		imageView = new PresetImageView(context);
		imageView.setTag(source);
		imageView.setModel(this.layout);
		
		PageLayoutHelper.layoutPreset(imageView, this.layout);
		if (!locked)
			layout.addView(imageView);
		if (!active)
			imageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Unlike DualPreset's image, the offset is always added into the base. Afterwards duration
	 * holds seconds per frame: 2.0 over 8 frames gives 0.25.
	 */
	@Override
	public void handleActionEvent(String tag, Action action) {
		layout = action;
		layout.positionX = layout.baseX += offsetX;
		layout.positionY = layout.baseY += offsetY;
		
		//use from model or attribute
		if(action.items == null){
			// One path is built per frame from beginIndex. Every entry gets the size of the first
			// frame.
			ArrayList<String> frameNames = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
			((GifModel) layout).frames = new ArrayList();
			Size imageSize = ImageUtils.readImageSize(frameNames.get(0), layout.scale);
			// An unreadable first frame gives 1 x 1, as in PagedElement.
			if (imageSize == null) {
				imageSize = new Size(1, 1);
			}
			for(String frame: frameNames){
				
				ViewerItem viewerItem = new ViewerItem(imageSize.width, imageSize.height, frame);
				((GifModel) layout).frames.add(viewerItem);
			}
		}else{
			((GifModel) layout).frames = action.items;
			// Items carried by the action become the frames, and their count replaces imageCount.
			layout.imageCount = action.items.size();
		}
		
		//apply time division
		((GifModel) layout).duration = (((GifModel) layout).duration / layout.imageCount);
	}


	

	@Override
	public void setFlags(boolean visible, boolean fade) {
		
		if(visible){
			imageView.bringToFront();
			// The view is relaid at its current scale before it is shown. It is revealed by an
			// enter animation if one exists; otherwise it is made visible, with an optional fade,
			// when no animation is attached.
			PageLayoutHelper.layoutPresetScaled(imageView, layout, imageView.scale);

			if (imageView.touchHandler.hasEnterAnimation())
				imageView.touchHandler.animateIn((int) layout.positionX, (int) layout.positionY, layout.width,
						layout.height);
			else if(imageView.getAnimation() == null){
				imageView.setVisibility(View.VISIBLE);
				
				if(fade){
					imageView.startAnimation(fadeIn);
				}
			}
		}else{
			if(imageView.getVisibility() == View.VISIBLE){
				imageView.setVisibility(View.INVISIBLE);
				
				if(fade){
					imageView.startAnimation(fadeOut);
				}
			}
		}
		
		super.setFlags(visible, fade);
	}

	@Override
	public boolean dispatchTouch(int touchX, int touchY) {
		
		// Children are asked first, then the visible image is tested with strict bounds, so its
		// edges miss.
		return super.dispatchTouch(touchX, touchY)
				|| (imageView.getVisibility() == View.VISIBLE
				&& touchX > layout.positionX && touchY > layout.positionY
				&& touchX < (layout.positionX + layout.width) && touchY < (layout.positionY + layout.height));
	}

	@Override
	public void addChild(PresetNode node) {
		
		// Children are placed relative to the image's base and take this node's active state,
		// unlike DualPreset children, which start inactive.
		node.offsetX = layout.baseX;
		node.offsetY = layout.baseY;
		node.active = active;
		node.locked = locked;
		node.index = index;
		super.addChild(node);
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public ArrayList collectViews() {
		ArrayList views = new ArrayList();
		views.add(imageView);

		ArrayList children = super.collectViews();
		if (children != null) {
			Iterator k = children.iterator();
			while (k.hasNext())
				views.add(k.next());
		}
		return views;
	}

	@Override
	public void raise() {
		// Playback restarts at the first frame of the first pass, unpaused. One load task runs per
		// index from beginIndex up to beginIndex + imageCount - 1: beginIndex 5 with imageCount 3
		// loads 5, 6 and 7, and each task skips decoding a frame already cached.
		frameIndex = layout.beginIndex;
		loopIndex = 0;
		paused = false;
		int i;
		for(i=layout.beginIndex; i<(layout.imageCount + layout.beginIndex); i++){
			//if frame bitmap not existing, load it.
			new BitmapLoadTask(this).execute(new Object[] {layout.getPath(),i});
		}

		// The old timer is cancelled so only one timer drives playback.
		if (frameTimer != null) {
			frameTimer.cancel();
			frameTimer = null;
		}
		frameTimer = new Timer();
		// RestartTask first runs after one frame period, then retries every 100 ms until recycling
		// is false.
		frameTimer.schedule(new RestartTask(this), (int)(((GifModel)layout).duration * 1000), 100);

		if (active)
			imageView.touchHandler.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);
		else
			imageView.setVisibility(View.INVISIBLE);

		super.raise();
	}

	@Override
	public void reloadPages() {
		
		// The timer is stopped and the drawable cleared before the recycle thread starts, so no
		// tick or draw uses a bitmap being recycled. The view is hidden only when an enter
		// animation exists, which raise plays to show it again.
		if (frameTimer != null) {
			frameTimer.cancel();
			frameTimer = null;
		}
		imageView.setImageDrawable(null);

		if(imageView.touchHandler.hasEnterAnimation())
			imageView.setVisibility(View.INVISIBLE);
		imageView.setAnimation(null);

		new Thread(new RecycleRunnable(this)).start();
		
		super.reloadPages();
	}

	@Override
	public void clearSelection() {
		// Pauses frame ticks without stopping the timer.
		paused = true;
		super.clearSelection();
	}

	@Override
	public void isScrapped() {
		// Resumes ticks from the frame where the pause stopped.
		paused = false;
		super.isScrapped();
	}

	@Override
	public void setAnimationScale(float scale) {
		super.setAnimationScale(scale);

		if (imageView != null)
			imageView.touchHandler.applyProgress(scale);
	}

	@Override
	public void setScale(float scale) {
		// Skipped when the scale is unchanged; otherwise the image and children are relaid.
		if (imageView.scale != scale) {
			imageView.scale = scale;
			PageLayoutHelper.layoutPresetScaled(imageView, layout, imageView.scale);
			
			super.setScale(scale);
		}
	}
}
