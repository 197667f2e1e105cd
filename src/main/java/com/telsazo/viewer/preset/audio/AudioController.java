/*
 * Plays one audio clip behind a ButtonView. handleActionEvent stores the action as the model,
 * handleEvent builds the view, and raise creates or resets the MediaPlayer and prepares it, either
 * at once or after the model's delay. The package's listeners share the player, view and
 * completionCount: the prepared listener auto-plays, the click listener plays or stops, and the
 * completion listener repeats, while reloadPages releases everything.
 */
package com.telsazo.viewer.preset.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileInfo;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.button.ButtonView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AudioController extends PresetNode {

	public ButtonView view;
	/**
	 * Null until the first raise and again after reloadPages.
	 */
	MediaPlayer player = null;
	int completionCount = 0;
	/**
	 * AudioGroup installs one that stops sibling clips.
	 */
	protected PlayerCallback listener;
	/**
	 * Set on stop, since a stopped MediaPlayer must be prepared again before start.
	 */
	private boolean pendingPrepare = false;

	public AudioController(Context context, String name) {
		this.context = context;
		this.source = name;
	}

	// Mode 0 reads the audio path directly; otherwise the audio is a slice of a packed file.
	final void preparePlayer() {
		if (this.player != null) {
			try {
				if (BookBase.mode == 0) {
					this.player.setDataSource(this.layout.getPath());
				} else {
					// The clip is an entry of the packed file named by source, keyed by the
					// model's path; the entry's offset and size bound what the player reads.
					MspsFileInfo fileInfo = (MspsFileInfo) MspsFileManager.getInstance().parsedFiles.get(this.source);
					DownloadFile downloadFile = (DownloadFile) fileInfo.entries.get(this.layout.getPath());
					Log.e("ActionAudioController", "KDS3393_AUDIO fileInfo = " + downloadFile);
					// Without an entry the method returns before prepareAsync.
					if (downloadFile == null) {
						return;
					}
					int length = downloadFile.size;
					int offset = downloadFile.offset;
					try {
						FileInputStream stream = new FileInputStream(downloadFile.path);
						try {
							FileDescriptor fd = stream.getFD();
							this.player.setDataSource(fd, offset, length);
						} finally {
							stream.close();
						}
					} catch (Exception e) {
						ConfigFileChecker.logException("ActionAudioController", e);
					}
				}
				this.player.prepareAsync();
			} catch (IllegalArgumentException e) {
				ConfigFileChecker.logException("ActionAudioController", e);
			} catch (IllegalStateException e) {
				ConfigFileChecker.logException("ActionAudioController", e);
			} catch (IOException e) {
				ConfigFileChecker.logException("ActionAudioController", e);
			}
		}
	}

	/**
	 * With an animation, the view is hidden and the builder animates it from this node's offset.
	 */
	public void renderTo(Action action, AnimationBuilder animBuilder) {
		if (action.getAnimation() != null) {
			view.setVisibility(View.INVISIBLE);
			animBuilder.applyAnimations(offsetX, offsetY, view.transformer, action);
		}
	}

	public void setListener(PlayerCallback callback) {
		this.listener = callback;
	}

	@Override
	public void handleEvent(ScalableLayout layout, Action action) {
		// Expects this.layout, set by handleActionEvent, to be an AudioParams.
		this.view = new ButtonView(this.context);
		this.view.setTag(this.source);
		PageLayoutHelper.layoutPreset(this.view, this.layout);
		if (this.locked == false) {
			layout.addView(this.view);
		}
		AudioParams buttonHolder = (AudioParams) this.layout;
		this.view.setModel(buttonHolder);
		this.view.setBackgroundDrawable(new SizedDrawable(this.layout.width, this.layout.height));
		this.view.setOnClickListener(new AudioClickListener(this));
		if (!this.active) {
			this.view.setVisibility(View.INVISIBLE);
		}
	}

	public void handleActionEvent(String id, Action action) {
		// Shifts the action itself: baseX 10 with offsetX 100 makes both baseX and positionX 110,
		// and setScale later scales that shifted base.
		this.layout = action;
		this.layout.positionX = this.layout.baseX = this.layout.baseX + this.offsetX;
		this.layout.positionY = this.layout.baseY = this.layout.baseY + this.offsetY;
	}

	public void setFlags(boolean active, boolean shouldAnimate) {
		if (active) {
			this.view.bringToFront();
			// An enter animation wins; otherwise the view is shown only when no animation is
			// running.
			if (this.view.transformer.hasEnterAnimation()) {
				this.view.transformer.animateIn((int) this.layout.positionX, (int) this.layout.positionY, this.layout.width, this.layout.height);
			} else if (this.view.getAnimation() == null) {
				this.view.setVisibility(View.VISIBLE);
				if (shouldAnimate) {
					this.view.startAnimation(fadeIn);
				}
			}
		} else if (this.view.getVisibility() == View.VISIBLE) {
			this.view.setVisibility(View.INVISIBLE);
			if (shouldAnimate) {
				this.view.startAnimation(fadeOut);
			}
		}
		super.setFlags(active, shouldAnimate);
	}

	public boolean dispatchTouch(int x, int y) {
		if (super.dispatchTouch(x, y)) {
			return true;
		}
		// Children get the touch first; the bounds are strict, so positionX 100 and width 40
		// accept x from 101 to 139.
		if (this.view.getVisibility() == View.VISIBLE && x > this.layout.positionX && y > this.layout.positionY && x < this.layout.positionX + this.layout.width && y < this.layout.positionY + this.layout.height) {
			return true;
		}
		return false;
	}

	public void addChild(PresetNode child) {
		// Children are placed relative to the button and share its locked flag and index.
		child.offsetX = this.layout.positionX;
		child.offsetY = this.layout.positionY;
		child.locked = this.locked;
		child.index = this.index;
		super.addChild(child);
	}

	public void hide() {
		this.view.loadBackground();
		super.hide();
	}

	public ArrayList collectViews() {
		ArrayList views = new ArrayList();
		views.add(this.view);
		ArrayList childViews = super.collectViews();
		if (childViews != null) {
			for (View childView : (ArrayList<View>) childViews) {
				views.add(childView);
			}
		}
		return views;
	}

	public void raise() {
		// Created once with its listeners; later raises reset it to idle so a data source can be
		// set again.
		if (this.player == null) {
			this.player = new MediaPlayer();
			this.player.setOnPreparedListener(new AudioPreparedListener(this));
			this.player.setOnCompletionListener(new AudioCompletionListener(this));
			this.player.setOnErrorListener(new AudioErrorListener(this));
		}  else {
			this.player.reset();
		}
		try {
			// Auto-play clips are prepared after delay milliseconds on this thread's looper;
			// others are prepared now and wait for a tap.
			if (((AudioParams) this.layout).autoPlay) {
				new Handler().postDelayed(new AudioPrepareTask(this), ((AudioParams) this.layout).delay);
			} else {
				preparePlayer();
			}
		} catch (Exception e) {
			ConfigFileChecker.logException("ActionAudioController", e);
		}
		// An auto-playing toggle button starts checked to match playback.
		if (((AudioParams) this.layout).autoPlay && ((AudioParams) this.layout).selected) {
			this.view.setChecked(true);
		}
		if (((AudioParams) this.layout).jumpDelay > 0) {
			// After timer milliseconds DelayedTrigger sends the reader to the button's page.
			new Handler().postDelayed(new DelayedTrigger(this), ((AudioParams) this.layout).jumpDelay);
		}
		if (this.active) {
			this.view.transformer.animateIn((int) this.layout.positionX, (int) this.layout.positionY, this.layout.width, this.layout.height);
		} else {
			this.view.setVisibility(View.INVISIBLE);
		}
		super.raise();
	}

	public void reloadPages() {
		// The next raise then builds a fresh player and counts repeats from zero.
		this.view.setBackgroundDrawable(null);
		this.completionCount = 0;
		if (this.player != null) {
			this.player.stop();
			this.player.reset();
			this.player.release();
			this.player = null;
		}
		this.view.reset();
		super.reloadPages();
	}

	public void clearSelection() {
		super.clearSelection();
	}

	public void isScrapped() {
		super.isScrapped();
	}

	public void play() {
		// Skipped when the player is missing or already playing; the listener runs before start so
		// group siblings stop first.
		if (this.player != null && this.player.isPlaying() == false) {
			if (this.listener != null) {
				listener.onPlay(this);
			}
			if (this.pendingPrepare) {
				try {
					// Re-prepares synchronously after stopPlayback and rewinds, so the clip
					// restarts from the beginning.
					this.player.prepare();
					this.player.seekTo(0);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				this.pendingPrepare = false;
			}
			this.player.start();
		}
	}

	public void stopPlayback() {
		// Only a playing clip is stopped, but the view is unchecked in every case.
		if (this.player != null && this.player.isPlaying()) {
			this.player.stop();
			this.pendingPrepare = true;
		}
		this.view.setChecked(false);
	}

	public void setAnimationScale(float scale) {
		super.setAnimationScale(scale);
		if (this.view != null) {
			this.view.transformer.applyProgress(scale);
		}
	}

	public void setScale(float scale) {
		if (this.view != null) {
			// An unchanged scale returns before relayout or the parent call.
			if (this.view.scale == scale) {
				return;
			}
			this.view.scale = scale;
			this.view.scale = scale;
			// Recomputed from base values: baseWidth 200 and baseX 40 at scale 1.5 give width 300
			// and positionX 60.
			this.layout.width = (int) (this.layout.baseWidth * scale);
			this.layout.height = (int) (this.layout.baseHeight * scale);
			this.layout.positionX = this.layout.baseX * scale;
			this.layout.positionY = this.layout.baseY * scale;
			this.view.layout((int) this.layout.positionX, (int) this.layout.positionY, (int) (this.layout.positionX + ((float) this.layout.width)), (int) (this.layout.positionY + ((float) this.layout.height)));
			super.setScale(scale);
			return;
		}
		super.setScale(scale);
	}
}
