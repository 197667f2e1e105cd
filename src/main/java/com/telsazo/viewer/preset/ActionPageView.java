/*
 * Page view that shows a page image and, in showHidden mode, a placeholder with a progress ring
 * and a label while the page downloads. hide() chooses between the loaded look (a background
 * colour or image) and the placeholder. raise() calls show(), which passes this page's uuid to
 * downloadManager.updateTaskPath and starts an indeterminate ring. onProgress then switches the
 * ring to a percentage and hides it once the download completes. While scale is above 1, this view
 * and its image child skip requestLayout.
 */
package com.telsazo.viewer.preset;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.anim.CircleProgressView;
import com.common.util.LayoutUtils;
import com.common.util.ViewFactory;
import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageInfo;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.preset.movie.ActionMovieController;
import com.telsazo.viewer.ui.ViewTag;

import java.util.ArrayList;
import java.util.Iterator;

public class ActionPageView extends PageView {

	@Override
	public		void requestLayout()
	{
		// Layout requests are dropped while scale is above 1; PageImageView applies the same rule
		// to the image.
		if( scale <= 1.0f )
		super.requestLayout();
	}

	protected CircleProgressView progressCircle;
	protected ImageView contentView; 

	private ViewTag onShowListener = null;
	private TextView infoText = null;

	private String label = "";

	public boolean mapReady = true;

	@Override
	public void onBoundsChanged(boolean changed, int left, int top, int right,
			int bottom) {
		// Stretches the image to the page's own size; for example, left 100 and right 868 give a
		// width of 768.
		contentView.layout(0, 0, right - left, bottom - top);
	}

	@Override
	public void clearAll() {
		super.clearAll();
		// Re-adds the image after the base clear, so the page keeps its content view.
		addView(contentView);
	}

	@Override
	public void hide() {
		
		super.hide();

		// A true loaded flag means real content is available, so the image is set and both
		// overlays are removed.
		if ( loaded ) {

			contentView.setTag( pageInfo.uuid );

			if ( backgroundIsColor ) {

				// background is parsed as a colour string when backgroundIsColor is set, and
				// otherwise resolved as an image path.
				contentView.setBackgroundColor( Color.parseColor(background) );
			} else {

				ImageLoader.loadImage( AttributeHelper.resolvePath( background ), contentView, 3, true, BookBase.getZoom( interactive ) ); 
			}
			if ( progressCircle != null ) {
				removeView( progressCircle );
				progressCircle = null;
			}
			if ( infoText != null ) {
				removeView( infoText );
				infoText = null;
			}

		} else {
			// Not loaded and in showHidden mode: builds the placeholder; the ring starts hidden
			// until show() or onProgress reveals it.
			if ( PageViewerBase.showHidden ) {

				if ( progressCircle == null ) {

					createProgressCircle();
					if ( infoText == null ) {
						// This label is kept and reused by show(), onProgress and reloadPages as
						// the prefix of the status text.
						label = "IDX = " + pageInfo.uuid;
						infoText = ViewFactory.createTextView(getContext(), this, label, -1, 300, 0, 300);
						infoText.setGravity( Gravity.CENTER );
						infoText.setTextSize( 30 );
						infoText.setBackgroundColor( Color.parseColor("#77000000") );
						infoText.setTextColor( Color.WHITE );
					}

					Log.e("ActionPageView", "KDS3393_TEST_mProgressCircle 1");
					
					progressCircle.setVisibility( View.INVISIBLE );
				}

				// The tag and the image switch to the placeholder content path.
				contentView.setTag( "content.sps" );
				ImageLoader.loadImage( AttributeHelper.resolvePath( path ), contentView, 3, true, BookBase.getZoom( interactive ) ); 

			}
		}
	}

	@Override
	public void reloadPages() {

		if ( infoText != null ) {
			// Drops any Preparing or Downloading suffix added after the label was built.
			infoText.setText( label );
		}
		if ( progressCircle != null )
			progressCircle.reset();
		super.reloadPages();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		contentView.layout(0, 0, right - left, bottom - top);
	}

	public ActionPageView(Context context) {
		super(context);

		// Starts with an empty uuid, so pageInfo is set before setIdx is called.
		pageInfo = new PageInfo("");

		contentView = new PageImageView( this, context );
		contentView.setLayoutParams( new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(contentView);
	}

	private void show() {

		// Only a showHidden page that is not yet loaded, has a non-negative index and has a
		// download manager requests its download.
		if ( PageViewerBase.showHidden && loaded == false ) {
			if ( pageInfo.index >= 0 && this.downloadManager != null ) {

				if ( infoText != null ) {
					infoText.setText( label + "\nPreparing");
				}
				
				// When the manager accepts the uuid, the ring spins indeterminately until real
				// progress arrives.
				if ( downloadManager.updateTaskPath(ViewerPaths.pageToDownload, pageInfo.uuid) == true ) {
					if ( progressCircle == null )
						createProgressCircle();
					Log.e("ActionPageView", "KDS3393_TEST_mProgressCircle 2");
					progressCircle.setInfinity(true);
					progressCircle.setVisibility( View.VISIBLE );
				}

			}
		}
	}

	public String getIndex() { 

		return pageInfo.uuid;
	}

	@Override
	public void raise() {

		super.raise();
		show();

	}

	protected void createProgressCircle() {
		progressCircle = new CircleProgressView( getContext() );
		this.addView( progressCircle );
		LayoutUtils.setRelativeMargins( progressCircle, 150, 150, 0, 0, RelativeLayout.CENTER_IN_PARENT);
		progressCircle.setProgress( -1 );
		progressCircle.setCircleScale( (float) 0.7 );
		progressCircle.setBackgroundColor( Color.parseColor("#77000000") );
	}

	@Override
	public void onProgress(long at, long total) {
		// For example, 250 of 1000 gives 25; with a total of 0 the float division yields NaN or
		// infinity, which the cast turns into 0 or Integer.MAX_VALUE.
		int percent = (int) (((float) at/(float) total) * 100);

		// The ring updates only while the page is visible; the completion check below runs
		// regardless.
		if ( getVisibility() == View.VISIBLE ) {
			if ( progressCircle == null ) {
				createProgressCircle();
			} else if ( progressCircle.getVisibility() != View.VISIBLE ) {
				Log.e("ActionPageView", "KDS3393_TEST_mProgressCircle 3");
				progressCircle.setVisibility( View.VISIBLE );
			}

			if ( infoText != null ) {
				infoText.setText( label + "\nDownloading");
			}

			// The first real progress ends the indeterminate spin started in show().
			if ( this.progressCircle.isInfinity() == true )
				this.progressCircle.setInfinity(false);

			progressCircle.setProgress( percent );
		}


		// A finished download hides the ring but keeps the view, so it can be reused.
		if ( progressCircle != null && at >= total ) {
			Log.e("ActionPageView", "KDS3393_TEST_mProgressCircle 4");
			progressCircle.setVisibility( View.INVISIBLE );
		}
	}
 
	/**
	 * Flattens the movie controllers from every registered element, casting each element to
	 * PresetNode and each collected item to ActionMovieController, so other types throw
	 * ClassCastException; the list is empty when nothing is registered.
	 */
	public ArrayList getMovieController() {
		ArrayList list = new ArrayList();
		if ( registeredElements != null ) {
			for( Iterator it = registeredElements.iterator(); it.hasNext(); ) {
				PresetNode node = (PresetNode) it.next();
				ArrayList controllers = node.collectMovies();
				if ( controllers.size() > 0 ) {
					for( Iterator mit = controllers.iterator(); mit.hasNext(); ) {
						list.add( (ActionMovieController) mit.next() );
					}
				}
			}
		}

		return list;
	}

	public ViewTag getOnShowListener() {
		return onShowListener;
	}

	public void setIdx( String idx ) {
		// Keeps an existing PageInfo and only replaces its uuid.
		if ( this.pageInfo == null )
			this.pageInfo = new PageInfo( idx );
		else
			this.pageInfo.uuid = idx;
	}

	public void setOnShowListener( ViewTag onShowListener ) {
		this.onShowListener = onShowListener;
	}
 
	@Override
	public void setVisibility(int visibility) {

		// contentView is null until the constructor assigns it, so earlier calls skip it; after
		// that, the image follows the page's visibility.
		if ( contentView != null )
			contentView.setVisibility( visibility );
		super.setVisibility(visibility);
	}
 
	@Override
	public void onPrepare() {
 
		// Logs the uuid with the text after the last dot of toString(), then logs each registered
		// node's actions with a three-space indent.
		String clazz = toString().substring( toString().lastIndexOf(".") + 1, toString().length() );
		Log.e("", "MAIN: " + pageInfo.uuid + " : " + clazz );
		if ( registeredElements != null ) {
			for( Iterator it = registeredElements.iterator(); it.hasNext(); ) {
				PresetNode node = (PresetNode) it.next();
				node.logAction("   ");
			}
		}
 
	}
}
