/*
 * Turns a button preset node into an on-screen button whose click behaviour comes from the
 * function code in its ButtonSettings. handleActionEvent must run first to store the settings and
 * the offset position. handleEvent then creates the button, binds a listener through bindFunction
 * and adds the button to the parent. The listeners share this object's state. ScrapClickListener
 * uses canScrap, savedPath, the resolved save path and the media scanner that bindFunction
 * prepares. It also calls captureBitmap to render the current page.
 */
package com.telsazo.theme.preset.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.Size;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.movie.ActionMovieController;

import java.io.File;
import java.util.ArrayList;

public class FunctionButtonView
  extends PresetNode
{
  /**
   * Created in handleEvent; setFlags, raise and collectViews use it without a null check, while
   * reloadPages checks first.
   */
  public PresetButton button;
  public ListCallback listCallback = null;
  
  public FunctionButtonView(Context aContext, String path) {
    context = aContext;
    source = path;
  }
  
  /**
   * Renders the page viewer's current view into an RGB_565 bitmap at the view's measured size.
   * When the view's scale is above 1, it first draws the view at its getWidth/getHeight size and
   * then resizes the result to the measured size. Video frames are painted on top only when the
   * scale is 1 or less.
   */
  public static Bitmap captureBitmap(ThemeHost host) {
    ActionPageView currentView = (ActionPageView)host.getPageViewer().getCurrentView();
    ArrayList viewList = new ArrayList();
    int currentWidth = currentView.getWidth();
    int currentHeight = currentView.getHeight();
    currentView.setDrawingCacheEnabled(true);
    currentView.buildDrawingCache(true);
    

    Bitmap bitmap = null;
    
    if (currentView.scale > 1.0F) {
      Bitmap tmp = Bitmap.createBitmap(currentView.getWidth(), currentView.getHeight(), Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(tmp);
      currentView.draw(canvas);
      bitmap = Bitmap.createScaledBitmap(tmp, currentView.getMeasuredWidth(), currentView.getMeasuredHeight(), true);
      // createScaledBitmap can return its source unchanged, so tmp is recycled only when a
      // separate bitmap came back.
      if (tmp != bitmap) {
        tmp.recycle();
      }
    } else {
      bitmap = Bitmap.createBitmap(currentView.getMeasuredWidth(), currentView.getMeasuredHeight(), Bitmap.Config.RGB_565);
      
      Canvas canvas = new Canvas(bitmap);
      currentView.draw(canvas);
      
      // Video frames are not part of the view drawing, so paint them on top.
      ArrayList movieList = currentView.getMovieController();
      ConfigFileChecker.logMessage("ThemeFunctionButtonController", "DBG0001 movieList size = " + movieList.size());
      // Every controller draws into the same bitmap in list order, so a later video covers an
      // earlier one where they overlap.
      if (movieList.size() > 0) {
        for (Object movieobj : movieList) {
          bitmap = drawMovieOverlay(bitmap, (ActionMovieController)movieobj);
        }
      }
    }
    return bitmap;
  }
  
  /**
   * Depends on layout set by handleActionEvent. The button's tag carries the preset source path,
   * its background combines the off and on images, and bindFunction picks the click listener from
   * the function code.
   */
  @Override
  public void handleEvent(ScalableLayout parent, Action action)
  {
    button = new PresetButton(context);
    button.setTag(source);
    button.setBackgroundDrawable(PresetNode.loadCombinedDrawable(context, layout.pathOff, layout.pathOn));
    
    bindFunction(((ButtonSettings)layout).function);
    
    // Inside an ActionPageView the preset layout applies directly; any other parent supplies its
    // own layout-params width and height for sizing.
    if ((parent instanceof ActionPageView)) {
      PageLayoutHelper.layoutPreset(button, layout);
    } else {
      ViewGroup.LayoutParams params = parent.getLayoutParams();
      PageLayoutHelper.layoutPresetWithSize(button, layout, params.width, params.height);
    }
    // A locked node never adds its button to the parent; an inactive one adds it but leaves it
    // invisible.
    if (!locked) parent.addView(button);
    if (!active) button.setVisibility(4);
  }
  
  /**
   * Stores the action as this node's layout and shifts its position by the offsets that a parent
   * set in addChild; the base and current positions end up equal. For example, a positionX of 100
   * with an offsetX of 20 becomes 120 for both. The offsets must be set before this runs to take
   * effect.
   */
  @Override
  public void handleActionEvent(String content, Action action)
  {
    layout = action;
    layout.baseX = (layout.positionX = (layout.positionX + offsetX));
    layout.baseY = (layout.positionY = (layout.positionY + offsetY));
    index = layout.accelerometerMaxOffset;
  }
  
  @Override
  public void setFlags(boolean visibility, boolean shouldApplyAnimation)
  {
    // Showing always brings the button to the front. Hiding acts only when the button is currently
    // visible, so fadeOut never replays on a button that is already hidden. The superclass
    // receives the same flags in both cases.
    if (visibility) {
      button.bringToFront();
      button.setVisibility(0);
      if (shouldApplyAnimation)
        button.startAnimation(fadeIn);
    } else if (button.getVisibility() == 0) {
      button.setVisibility(4);
      button.clearAnimation();
      if (shouldApplyAnimation)
        button.startAnimation(fadeOut);
    }
    super.setFlags(visibility, shouldApplyAnimation);
  }
  
  @Override
  public boolean dispatchTouch(int x, int y) { return false; }
  



  /**
   * Each listener is created once per instance and keeps a reference back to this view.
   */
  private View.OnClickListener pageViewListener = new PageViewClickListener(this);
  private View.OnClickListener backListener = new BackClickListener(this);
  private View.OnClickListener shareListener = new ShareClickListener(this);
  /**
   * Shared with ScrapClickListener. It is false while a scrap runs, and it stays false after a
   * successful scrap on a button whose selected setting is on.
   */
  protected boolean canScrap = true;
  /**
   * Holds the value returned by the last saveScrap call, which may be null.
   */
  String savedPath = "";
  private View.OnClickListener scrapListener = new ScrapClickListener(this);
  
  private View.OnClickListener exportListener = new ExportClickListener(this);
  private View.OnClickListener actionListener = new ActionClickListener(this);
  /**
   * Set only for GALLERY: save paths, where mediaScanner is also created. ScrapClickListener
   * connects the scanner after each scrap and ignores clicks while it is connected.
   */
  public boolean scannerEnabled = false;
  /**
   * The Pictures folder under the external storage root, used as the base for GALLERY: save paths.
   */
  private static final String picturesPath = ViewerPaths.externalStoragePath + "/Pictures/";
  public MediaScannerConnection mediaScanner;
  
  /**
   * Paints the controller's current frame into bitmap0 and returns bitmap0 itself. The frame is
   * resized to the video size and centred in the action area. For example, with an action 400 wide
   * and a video 320 wide, topLeftX is (400 - 320) / 2 = 40, so the frame lands 40 px right of the
   * controller's x. Nothing is drawn when either the video size or the captured frame is null.
   */
  private static Bitmap drawMovieOverlay(Bitmap bitmap0, ActionMovieController movieController) {
    Bitmap bitmap = movieController.captureFrame();
    Size videoSize = movieController.getVideoSize();
    if (videoSize != null)
    {
      int width = movieController.getActionWidth();
      int height = movieController.getActionHeight();
      int topLeftX = (width - videoSize.width) / 2;
      int topLeftY = (height - videoSize.height) / 2;
      
      Log.e("ThemeFunctionButtonController", "DBG0001 bitmap 3 = " + bitmap);
      if (bitmap != null) {
        Canvas canvas = new Canvas(bitmap0);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFlags(1);
        Bitmap bitmap3 = Bitmap.createScaledBitmap(bitmap, 
          videoSize.width, 
          videoSize.height, true);
        // The captured frame is freed once a separate scaled copy exists.
        if (bitmap != bitmap3) {
          bitmap.recycle();
        }
        canvas.drawBitmap(bitmap3, 
          movieController.getX() + topLeftX, 
          movieController.getY() + topLeftY, paint);
        
      }
    }
    
    return bitmap0;
  }
  

  /**
   * Chooses the click listener from the function code: 1 back, 2 share, 3 page view, 4 scrap, 5
   * action and 6 export. Any other code sets no listener. The method reads ButtonSettings from
   * layout, so handleActionEvent must have run first.
   */
  public void bindFunction(int function)
  {
    if (function == 1) {
      button.setOnClickListener(backListener);
    } else if (function == 2) {
      button.setOnClickListener(shareListener);
    } else if (function == 3) {
      button.setOnClickListener(pageViewListener);
    } else if (function == 4) {
      button.setOnClickListener(scrapListener);
      String path = ((ButtonSettings)layout).savePath;
      
      // An empty path falls back to ViewerPaths.scrapPath and skips directory creation. Otherwise
      // the prefix is replaced by its base folder and a slash is appended, so SCARD:/scrap becomes
      // the external storage path followed by /scrap/. The PACKAGE: and GALLERY: prefixes are both
      // eight characters, so each is cut off whole. A path without a known prefix is kept as
      // given.
      if (TextUtils.isEmpty(path)) {
        ((ButtonSettings)layout).savePath = ViewerPaths.scrapPath;
      }
      else {
        // The prefix selects the base folder of the scrap directory.
        if (path.indexOf("SCARD:") == 0) {
          ((ButtonSettings)layout).savePath = (ViewerPaths.externalStoragePath + path.substring("SCARD:".length(), path.length()) + "/");
        }
        else if (path.indexOf("PACKAGE:") == 0) {
          ((ButtonSettings)layout).savePath = (context.getExternalFilesDir(null) + path.substring("GALLERY:".length(), path.length()) + "/");
        }
        else if (path.indexOf("GALLERY:") == 0) {
          ((ButtonSettings)layout).savePath = (picturesPath + path.substring("PACKAGE:".length(), path.length()) + "/");
          // Only gallery saves use the media scanner; it is created here but connected later by
          // ScrapClickListener.
          scannerEnabled = true;

          MediaScannerConnection.MediaScannerConnectionClient listener = new MediaScanListener(this);
          mediaScanner = new MediaScannerConnection(context, listener);
        }
        


        // Creates the target folder and any missing parent folders when the path is not yet a
        // directory.
        File f = new File(((ButtonSettings)layout).savePath);
        if (!f.isDirectory()) {
          f.mkdirs();
        }
        Log.e("ThemeFunctionButtonController", "DBG0001_Scrap_savePath = " + ((ButtonSettings)layout).savePath + " savePath = " + path);
      }
    } else if (function == 5) {
      button.setOnClickListener(actionListener);
    } else if (function == 6) {
      button.setOnClickListener(exportListener);
    }
  }
  
  @Override
  public void addChild(PresetNode node) {
    // Children take this button's position as their offset, along with its active, locked and
    // index values, before the superclass stores them.
    node.offsetX = layout.positionX;
    node.offsetY = layout.positionY;
    node.active = active;
    node.locked = locked;
    node.index = index;
    node.index = index;
    super.addChild(node);
  }
  
  @Override
  public void hide() {
    super.hide();
  }
  
  @Override
  public ArrayList collectViews()
  {
    // The button comes first, followed by any views the superclass collects for child nodes.
    ArrayList list = new ArrayList();
    list.add(button);
    
    ArrayList children = super.collectViews();
    if (children != null) {
      for (Object o : children) {
        list.add((View)o);
      }
    }
    return list;
  }
  
  @Override
  public void raise()
  {
    // The export button (function 6) is shown only when the page viewer has no bookmark,
    // regardless of active; other buttons follow active.
    if (((ButtonSettings)layout).function == 6) {
      if (theme.getPageViewer().hasBookmark()) {
        button.setVisibility(4);
      } else {
        button.setVisibility(0);
      }
    } else if (!active) {
      button.setVisibility(4);
    } else {
      button.setVisibility(0);
    }
    super.raise();
  }
  
  @Override
  public void reloadPages()
  {
    // button is null until handleEvent runs, so a reload before then only reaches the superclass.
    if (button != null)
    {
      // Replaces the images with a SizedDrawable of the layout's width and height, then hides the
      // button and stops its animation.
      button.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
      button.setVisibility(4);
      button.clearAnimation();
    }
    super.reloadPages();
  }
  
  @Override
  public void clearSelection()
  {
    super.clearSelection();
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
  }
  
  /**
   * Ignores the ratio, so scaling never changes this button.
   */
  @Override
  public void setScale(float ratio) {}
}
