/*
 * Drives one carousel preset. handleActionEvent adopts the action as the CarouselModel layout and
 * fills in its pages and size. handleEvent then builds the CarouselView, plus one stacked image
 * view per page when there are several images. raise loads images and starts the intro or enter
 * animation, setFlags shows or hides the view, and setScale and updateScreen lay it out again.
 * handleActionEvent must run before handleEvent, and handleEvent must run before any method that
 * uses carouselView without a null check.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.ScalingImageView;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.sensor.SensorParallax;

import java.util.ArrayList;
import java.util.Iterator;

public class CarouselController extends PresetNode
{
  /**
   * One ScalingImageView per page, in page order, created only when imageCount is above 1; raise
   * and setScale index it in step with the model's pages.
   */
  private ArrayList pageViews;
  public CarouselView carouselView;
  
  public CarouselController(Context context, String xml)
  {
    this.context = context;
    this.source = xml;
  }
  
  @Override
  public void onShow()
  {
    if (((CarouselModel)this.layout).topLayer) {
      this.carouselView.bringToFront();
    }
  }
  
  @Override
  public void updateScreen(float hRatio, float vRatio, Display display)
  {
    // The parallax offset depends on the node index, which addChild copies to each child so they
    // move together.
    Point offset = SensorParallax.computeOffset(hRatio, vRatio, this.index, display);
    PageLayoutHelper.applyLayoutMargins(this.carouselView, (int)(this.layout.positionX + offset.x), (int)(this.layout.positionY + offset.y), this.layout.width, this.layout.height);
    super.updateScreen(hRatio, vRatio, display);
  }
  
  public void hideUntilLoaded(Action action, AnimationBuilder builder)
  {
    if (action.getAnimation() != null)
    {
      this.carouselView.setVisibility(View.INVISIBLE);
      builder.applyAnimations(this.offsetX, this.offsetY, this.carouselView.pager, action);
    }
  }
  
  @Override
  public void handleEvent(ScalableLayout parent, Action action)
  {
    this.carouselView = new CarouselView(this.context, (CarouselModel)this.layout);
    PageLayoutHelper.layoutPreset(this.carouselView, this.layout);
    // Locked nodes, such as children passed through addChild, are not attached to the parent;
    // addChildViews places their views inside the carousel instead.
    if (!this.locked)
    {
      this.carouselView.setToolbar(this.theme);
      parent.addView(this.carouselView);
    }
    if (this.layout.imageCount > 1)
    {
      this.pageViews = new ArrayList();
      for (int i = 0; i < ((CarouselModel)this.layout).pages.size(); i++)
      {
        ScalingImageView imageView = new ScalingImageView(this.context);
        imageView.setTag(this.source);
        this.carouselView.addView(imageView);
        // Pages are stacked vertically with page i at y = height * i, so with height 300 the third
        // page starts at 600.
        PageLayoutHelper.setRelativeMargins(imageView, this.layout.width, this.layout.height, 0, (this.layout.height * i), -1);
        this.pageViews.add(imageView);
      }
    }
    else {
      // A single-image carousel uses the view itself as the image target, and raise fills it as a
      // background.
      this.carouselView.setTag(this.source);
    }
    // For Intro Animation.
    if (!active || ((CarouselModel)layout).introAnimation) {
      // Starts hidden when inactive, or when an intro animation will reveal it later from raise.
      this.carouselView.setVisibility(View.INVISIBLE);
    }
  }
  
  @Override
  public void handleActionEvent(String eventId, Action action)
  {
    // The action becomes the layout, so it must be a CarouselModel for the casts that follow.
    layout = action;
    if (action.items == null)
    {
      ViewerItem items;
      Size size = null;
      ArrayList itemPaths = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
      ((CarouselModel)layout).pages = new ArrayList();
      Iterator pathIt = itemPaths.iterator();
      while (pathIt.hasNext())
      {
        size = ImageUtils.readImageSize((String)pathIt.next(), layout.scale);
        // Keeps the first image with a positive size; if none qualifies, the loop ends holding the
        // last size read, and only a null result falls back to 1 x 1.
        if (size != null && size.width > 0 && size.height > 0) {
	  break;
        }
      }
      if (size == null) {
    	  size = new Size(1, 1);
      }
      // Paging carousels with more than one page take the image size as their own size.
      if (((CarouselModel)layout).paging && itemPaths.size() > 1)
      {
        this.layout.baseWidth = this.layout.width = size.width;
        this.layout.baseHeight = this.layout.height = size.height;
      }
      pathIt = itemPaths.iterator();
      while (pathIt.hasNext())
      {
        String path = (String)pathIt.next();
        if (BookBase.mode == 1) {
          items = new ViewerItem(this.layout.width, this.layout.height, path);
        } else {
          items = new ViewerItem(size.width, size.height, path);
        }
        ((CarouselModel)layout).pages.add(items);
      }
    }
    else
    {
      ((CarouselModel)layout).pages = action.items;
    }
    Size hostUnit = new Size(0, 0);
    Iterator arrIt = ((CarouselModel)layout).pages.iterator();
    while (arrIt.hasNext()) {
      ViewerItem item = (ViewerItem)arrIt.next();
      // Width ends as the last page's index while height sums every page's zOrder; both are used
      // only when the layout has no positive width.
      hostUnit.width = item.index;
      hostUnit.height += item.zOrder;
    }
    if (this.layout.width <= 0)
    {
      this.layout.baseWidth = this.layout.width = hostUnit.width;
      this.layout.baseHeight = this.layout.height = hostUnit.height;
    }
    this.layout.positionX = this.layout.baseX += offsetX;
    this.layout.positionY = this.layout.baseY += offsetY;
  }
  
  @Override
  public void setFlags(boolean isactive, boolean animate)
  {
    if (isactive)
    {
      this.carouselView.bringToFront();
      if (((CarouselModel)this.layout).reverse) {
        this.carouselView.scrollToOffset(this.layout.height);
      } else {
    	  this.carouselView.scrollToOffset(0);
      }
      // An enter animation on the pager reveals the view itself; otherwise the view is shown
      // directly, but only while no view animation is attached.
      if (this.carouselView.pager.hasEnterAnimation())
      {
        this.carouselView.pager.animateIn((int)this.layout.positionX, (int)this.layout.positionY, this.layout.width, this.layout.height);
      }
      else if (this.carouselView.getAnimation() == null)
      {
        this.carouselView.setVisibility(View.VISIBLE);
        if (animate) {
          this.carouselView.startAnimation(fadeIn);
        }
      }
    }
    else if (this.carouselView.getVisibility() == View.VISIBLE)
    {
      this.carouselView.setVisibility(View.INVISIBLE);
      if (animate) {
        this.carouselView.startAnimation(fadeOut);
      }
    }
  }
  
  @Override
  public boolean dispatchTouch(int x, int y)
  {
    // Children get the touch first; otherwise it hits only when the view is visible and the point
    // lies strictly inside the layout rectangle, edges excluded.
    return (super.dispatchTouch(x, y)) || ((this.carouselView.getVisibility() == View.VISIBLE) && (x > this.layout.positionX) && (y > this.layout.positionY) && (x < this.layout.positionX + this.layout.width) && (y < this.layout.positionY + this.layout.height));
  }
  
  @Override
  public void addChild(PresetNode node)
  {
    // Locking keeps the child's handleEvent from adding its view to the parent, and sharing the
    // index gives it the same parallax offset.
    node.locked = true;
    node.index = this.index;
    super.addChild(node);
  }
  
  @Override
  public void hide()
  {
    if (((CarouselModel)layout).introAnimation)
      carouselView.setVisibility(View.INVISIBLE);
    else
      carouselView.scrollToOffset(0);
    super.hide();
  }
  
  @Override
  public ArrayList collectViews()
  {
    ArrayList result = new ArrayList();
    result.add(this.carouselView);
    return result;
  }
  
  public void setSlideEnabled(boolean slideEnabled)
  {
    // An inactive node always sets slideBlock to true, whatever argument it receives.
    if (active) {
      ((CarouselModel)layout).slideBlock = slideEnabled;
    } else {
      ((CarouselModel)layout).slideBlock = true;
    }
  }
  
  @Override
  public void raise()
  {
    if (this.layout.imageCount > 1)
    {
      for (int b = 0; b < ((CarouselModel)this.layout).pages.size(); b++)
      {
        ImageView imageView = (ImageView)this.pageViews.get(b);
        ImageLoader.loadImage(((ViewerItem)((CarouselModel)this.layout).pages.get(b)).path, imageView, 3, true, this.layout.scale);
      }
    }
    else
    {
      String path = AttributeHelper.resolvePath(this.layout.path);
      // Loads only when the view has no background yet or just a SizedDrawable, and the resolved
      // path is non-empty.
      if (((this.carouselView.getBackground() == null) || (this.carouselView.getBackground() instanceof SizedDrawable)) && (!TextUtils.isEmpty(path))) {
        ImageLoader.loadImage(path, this.carouselView, 3, true, this.layout.scale);
      }
    }
    if (active)
    {
      // For Intro Animation
      if (((CarouselModel)layout).introAnimation) {
        // The intro jumps to the end of the scroll range, where scrollToEnd starts a fling back;
        // ShowViewRunnable makes the view visible 100 ms later.
        carouselView.scrollToEnd();
        carouselView.postDelayed(new ShowViewRunnable(this), 100);
      } else {
        carouselView.pager.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
      }
    }
    else {
      carouselView.setVisibility(View.INVISIBLE);
    }
    super.raise();
  }
  
  @Override
  public void reloadPages()
  {
    this.carouselView.resetScroll();
    if (this.carouselView.pager.hasEnterAnimation()) {
      this.carouselView.setVisibility(View.INVISIBLE);
    }
    this.carouselView.setAnimation(null);
    super.reloadPages();
  }
  
  @Override
  public void clearSelection()
  {
    // The auto-slide handler does nothing while paused is true; isScrapped clears it.
    this.carouselView.paused = true;
    super.clearSelection();
  }
  
  @Override
  public void isScrapped()
  {
    this.carouselView.paused = false;
    super.isScrapped();
  }
  
  public void addChildViews()
  {
    ArrayList childViews = super.collectViews();
    if (childViews != null)
    {
      Iterator viewIt = childViews.iterator();
      while (viewIt.hasNext())
      {
        View view = (View)viewIt.next();
        carouselView.addView(view);
      }
    }
  }
  
  @Override
  public void setAnimationScale(float scale)
  {
    super.setAnimationScale(scale);
    if (carouselView != null) {
      carouselView.pager.applyProgress(scale);
    }
  }
  
  @Override
  public void setScale(float scale)
  {
    // The new scale is stored even while the view is invisible, but layout only happens when the
    // view is not INVISIBLE at that moment.
    if (this.carouselView.scale != scale)
    {
      this.carouselView.scale = scale;
      if (this.carouselView.getVisibility() != View.INVISIBLE)
      {
        PageLayoutHelper.layoutPresetScaled(this.carouselView, this.layout, this.carouselView.scale);
        if (this.pageViews != null) {
          for (int i = 0; i < this.pageViews.size(); i++)
          {
            ViewerItem page = (ViewerItem)((CarouselModel)this.layout).pages.get(i);
            ((ScalingImageView)this.pageViews.get(i)).scale = this.carouselView.scale;
            // The view's scale was just set, so page layout uses the page's index and zOrder
            // values at factor 1.0.
            PageLayoutHelper.layoutScaled((View)this.pageViews.get(i), page.index, page.zOrder, 1.0F);
          }
        }
        // Recomputes the scroll limit and offset for the new scale before super rescales the
        // children.
        this.carouselView.updateBounds();
        super.setScale(scale);
      }
    }
  }
}
