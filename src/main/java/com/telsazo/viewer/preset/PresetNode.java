/*
 * Abstract base for a tree of preset nodes. Each node holds its layout item, context, host page
 * and a list of child nodes, and most lifecycle calls, such as enable, flags, hide, raise, reset,
 * reload, scale and theme popup, are forwarded depth-first through the children in insertion
 * order. Static helpers load drawables and bitmaps from a path marked "ASSET:" or "RES:", or from
 * the file system, caching file-decoded bitmaps through ImageLoader. startTransition creates an
 * AutoPlayPreset whose finish callback, through ViewCallback, calls onPrepare on this node.
 * Subclasses override the empty hooks to add their own behaviour.
 */
package com.telsazo.viewer.preset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.autoplay.AutoPlayPreset;
import com.telsazo.viewer.preset.button.ButtonView;
import com.telsazo.viewer.preset.movie.ActionMovieController;
import com.telsazo.viewer.ui.PopupActions;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PresetNode implements PopupActions, PresetCallback
{
	public Context context;
	public PresetItem layout;
	
	protected String source;
	protected boolean enabled = false;
	public boolean active = true;
	public boolean locked = false;
	
	public int index = 0;	
	public float offsetX = 0;
	public float offsetY = 0;

	protected AutoPlayPreset transition;
	protected Animation fadeIn, fadeOut;
	protected ActionPageView host;
	public ThemeHost theme;
	
  	/**
  	 * Raw list whose elements are cast to PresetNode on every walk, so only nodes may be stored;
  	 * addChild adds only nodes.
  	 */
  	public ArrayList children = new ArrayList();
	
	public void setHost(ActionPageView host)
	{
		this.host = host;
	}
	
	/**
	 * Both fades last 300 ms; the fade-in starts at alpha 0.1 rather than fully transparent.
	 */
	public PresetNode()
	{
    	fadeIn = new AlphaAnimation(0.1f, 1.0f);
    	fadeIn.setDuration(300);
    	
    	fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(300);
	}

	public static Drawable loadDrawable(Context context, String path)
	{
		Drawable d = null;
		// The marker is searched anywhere in the path, but the name is taken by cutting the
		// marker's length from the start, so the path is expected to begin with it; for example
		// "ASSET:img/a.png" loads "img/a.png".
		if (path.indexOf("ASSET:") >= 0)
		{
			// 안드로이드 Assest 속성
			d = ViewerResources.loadAssetDrawable(context, path.substring("ASSET:".length(), path.length()));
		}
		else if (path.indexOf("RES:") >= 0)
		{
			// 안드로이드 리소스
			d = ViewerResources.loadResourceDrawable(context, path.substring("RES:".length(), path.length()));
		}			
		else
		{
			// 파일 시스템
		    // 이미지 리소스 캐시에 등록
            Bitmap bitmap = ImageUtils.decodeFile(AttributeHelper.resolvePath(path));
            // The decoded bitmap is cached under the resolved path, so later lookups by that path
            // can reuse it.
            ImageLoader.cacheBitmap(AttributeHelper.resolvePath(path), bitmap, null);
        	d = ImageUtils.toDrawable(bitmap);
		}
		
		return d;
	}
	
	public static Drawable loadCombinedDrawable(Context context, String path0, String path1)
	{
		Drawable d0 = loadDrawable(context, path0);
		Drawable d1 = loadDrawable(context, path1);
		
		return ButtonView.createStateDrawable(d0, d1);
	}
	
	/**
	 * Returns {left, top, right, bottom}; the position plus offset is truncated before the size is
	 * added, so position (10, 20), offset (5, 5) and size 100x50 give {15, 25, 115, 75}.
	 */
	public static int[] computeBounds(float x, float y, PresetItem layout)
	{
		int[] bounds = new int[4];
		bounds[0] = (int) (layout.positionX + x);
		bounds[1] = (int) (layout.positionY + y);
		bounds[2] = bounds[0] + layout.width;
		bounds[3] = bounds[1] + layout.height;
		
		return bounds;
	}
	
	public static Bitmap loadBitmap(Context context, String path)
	{
		Bitmap bitmap = null;
		if (path.indexOf("ASSET:") >= 0)
		{
			// 안드로이드 Assest 속성
			bitmap = ViewerResources.loadAssetBitmap(context, path.substring("ASSET:".length(), path.length()));
		}
		else if (path.indexOf("RES:") >= 0)
		{
			// 안드로이드 리소스
			bitmap = ViewerResources.loadResourceBitmap(context, path.substring("RES:".length(), path.length()));
		}			
		else
		{
			// 파일 시스템
			bitmap = ImageUtils.decodeFile(AttributeHelper.resolvePath(path));
            ImageLoader.cacheBitmap(AttributeHelper.resolvePath(path), bitmap, null);
		}
		
		return bitmap;
	}
	
	/**
	 * Uses the same anywhere-in-string test as the loaders, so it agrees with which branch they
	 * take.
	 */
	public static boolean isResourcePath(String path)
	{
		if ((path.indexOf("ASSET:") >= 0) || 
		    (path.indexOf("RES:") >= 0))
		   return true; 
		else
		   return false;
	}
	
	public View getChildView(int index)
	{
		return null;
	}
	
	public void updateScreen(float scale, float animationFactor, Display display)
	{
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.updateScreen(scale, animationFactor, display);
			} 
		}
	}
	
	/**
	 * An interval of zero or less leaves transition as it was, possibly null, and the transition
	 * calls in hide, raise and reloadPages are then skipped; the interval is truncated to whole
	 * units.
	 */
	protected void startTransition(float interval, boolean hideOnFinish)
	{
		if (interval > 0)
		{
			this.transition = new AutoPlayPreset(context, source, new ViewCallback(this));
			this.transition.configure((int) interval, hideOnFinish);
		}
	}
	
	public void onPrepare()
	{
	}
	
	@Override
	public void onShow()
	{
	}
	
	public void onDetach()
	{
	}	
	
	/**
	 * The base size is reset to the new size as well, so both describe the same dimensions
	 * afterwards.
	 */
	public void applySize(Size size)
	{
		layout.width  = size.width;
		layout.height = size.height;
		layout.baseWidth  = layout.width;
		layout.baseHeight = layout.height;
	}
	
	@Override
	public void setPageData(PresetNode data)
	{
	}

	public void handleEvent(ScalableLayout layout, Action action)
	{
	}
	
	public void logAction(String indent)
	{
		// Keeps the text after the last dot of toString, for example "com.x.Foo@1a2b" becomes
		// "Foo@1a2b", then logs it at error level and recurses with three more spaces of indent.
		String name = toString().substring(toString().lastIndexOf(".")+1, toString().length());
		Log.e("", indent + "ACTION:" + name);
		
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.logAction(indent + "   ");
			} 			
		}
	}
	
	public void handleActionEvent(String event, Action action)
	{
	}

	public void setEnabled(boolean enable)
	{
		this.enabled = enable;
		
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.setEnabled(enable);
			} 
		}
	}
	
	public void setFlags(boolean visible, boolean animate)
	{
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.setFlags(visible, animate);
			} 
		}
	}
	
	/**
	 * Children are tried in insertion order, and the first that reports a hit stops the search;
	 * the base node itself never claims a touch.
	 */
	public boolean dispatchTouch(int x, int y)
	{
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				if (node.dispatchTouch(x, y))
				   return true;
			} 
		}
	
		return false;
	}
	
	public void setTheme(ThemeHost theme)
	{
		this.theme = theme;
	}
	
	public PresetItem getLayoutInfo(int offset)
	{
		return null;
	}
	
	public void addChild(PresetNode child)
	{
		children.add(child);
	}
	
	public void setTransitionEnabled(boolean enable)
	{
		if (transition != null)
			transition.setTransitionEnabled(enable);
	}
	
	@Override
	public void hide()
	{
		// The node's own transition is hidden before its children are.
		if (transition != null)
			transition.hide();
		
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.hide();
			} 
		}
	}
	
	/**
	 * Flattens the views of all descendants into one list; the base node adds no view of its own.
	 */
	public ArrayList collectViews()
	{
		ArrayList views = new ArrayList();
		if(children != null)
		{
			Iterator it = children.iterator();
			while(it.hasNext())
			{
				PresetNode node = (PresetNode)it.next();
				ArrayList view = node.collectViews(); 
				if(view != null)
				{
					Iterator it2 = view.iterator();
					while(it2.hasNext())
					{
						views.add((View)it2.next());
					}
				}
 			}
		}
		return views; 
	}
	
	public void removeChild(PresetNode child)
	{
		if (children != null)
			children.remove(child);
	}
	
	@Override
	public void raise()
	{
		if (transition != null)
			transition.raise();
		
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.raise();
			} 
		}
	}
	
	@Override
	public void reset()
	{
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.reset();
			} 
		}
	}
	
	/**
	 * Returns the layout position only; offsetX and offsetY are not added.
	 */
	public float getX()
	{
		return layout.positionX;
	}
	
	public float getY()
	{
		return layout.positionY;
	}
	
	@Override
	public void reloadPages()
	{
		if (transition != null)
			transition.reloadPages();
		
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.reloadPages();
			} 
		}
	}

	@Override
	public void clearSelection() 
	{
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.clearSelection();
			} 
		}	
	}

	@Override
	public void isScrapped() {
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.isScrapped();
			} 
		}
	}

	@Override
	public int getActionHeight()
	{
		return layout.height;
	}

	@Override
	public int getActionWidth()
	{
		return layout.width;
	}
	
	@Override
	public void setAnimationScale(float scale)
    {
    	if(children != null)
    	{
    		Iterator it = children.iterator();
    		while (it.hasNext())
    		{
    			PresetNode node = (PresetNode) it.next();
    			node.setAnimationScale(scale);
    		} 
    	}
    }
	
	@Override
	public void setScale(float scale)
    {
    	if(children != null)
    	{
    		Iterator it = children.iterator();
    		while (it.hasNext())
    		{
    			PresetNode node = (PresetNode) it.next();
    			node.setScale(scale);
    		} 
    	}
    }

	public ArrayList collectMovies()
	{
		ArrayList movies = new ArrayList();
		if(children != null)
		{
			Iterator it = children.iterator();
			while(it.hasNext())
			{
				PresetNode node = (PresetNode)it.next();
				ArrayList movie = node.collectMovies();
				// Relies on each child returning a non-null list, which the base implementation
				// always does.
				if(movie.size() > 0)
				{
					Iterator it2 = movie.iterator();
					while(it2.hasNext())
					{
						movies.add((ActionMovieController)it2.next());
					}				
				}
			}
		}
		
		// The node adds itself after its descendants, so movies come out with children first and
		// this node last.
		if(this instanceof ActionMovieController)
			movies.add((ActionMovieController)this);
		return movies;
	}

	@Override
	public void setThemePopupShow(boolean isshow)
	{
		if (children != null)
		{
			Iterator it = children.iterator();
			while (it.hasNext())
			{
				PresetNode node = (PresetNode) it.next();
				node.setThemePopupShow(isshow);
			} 
		}
	}
}
