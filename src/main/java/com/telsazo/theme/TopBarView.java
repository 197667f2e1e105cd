/*
 * A top toolbar for ThemeListViewer, built in buildLayout as three sections in one bar. The left
 * section holds a home ActionButton, the center a single-line white title, and the right a
 * thumbnail button that opens the thumbnail grid through ThumbButtonListener. Each section is
 * created, added to its parent and then given layout values through LayoutUtils, and the title
 * view and page list button are kept in fields inherited from ToolbarView. Hiding the bar with
 * GONE also hides its dim layer.
 */
package com.telsazo.theme;

import com.telsazo.utils.ViewerResources;
import com.telsazo.viewer.preset.button.ButtonView;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsazo.theme.crop.ActionButton;
import com.telsazo.theme.preset.ToolbarView;
import com.common.util.LayoutUtils;
import com.common.util.ResourceManager;
import com.telsazo.utils.image.ImageUtils;

class TopBarView extends ToolbarView {
   final ThemeListViewer owner;

   public TopBarView(ThemeListViewer owner, Context context, ThemeHost host) {
      super(context, host);
      this.owner = owner;
   }

   public void buildLayout() {
      this.toolbarLayout = new LinearLayout(this.getContext());
      this.addView(this.toolbarLayout);
      this.toolbarLayout.setBackgroundDrawable(ResourceManager.loadResourceDrawable(this.getContext(), "msv_ka_top_bar"));
      LayoutUtils.setRelativeRule(this.toolbarLayout, -1, 113, -1);
      // 16 is Gravity.CENTER_VERTICAL, so the three sections sit vertically centered in the bar.
      this.toolbarLayout.setGravity(16);
      LinearLayout leftLayout = new LinearLayout(this.getContext());
      this.toolbarLayout.addView(leftLayout);
      LayoutUtils.setLinearMargins(leftLayout, -1, -1, 0, 0);
      // All three sections get weight 1, so spare width is split equally among them; 3 is
      // Gravity.LEFT.
      LayoutUtils.setLinearWeight(leftLayout, 1);
      leftLayout.setGravity(3);
      ActionButton homeButton = new ActionButton(this.getContext(), this.theme);
      homeButton.applyAttribute("type", "COVER");
      homeButton.applyAttribute("resource_path_on", "msv_ka_viewer_menu_home_press");
      homeButton.applyAttribute("resource_path_off", "msv_ka_viewer_menu_home_normal");
      leftLayout.addView(homeButton);
      homeButton.raise();
      LayoutUtils.setLinearLayout(homeButton, 100, 109, 10, 0, 0, 0, 16);
      LinearLayout centerLayout = new LinearLayout(this.getContext());
      this.toolbarLayout.addView(centerLayout);
      LayoutUtils.setLinearMargins(centerLayout, -1, -1, 0, 0);
      LayoutUtils.setLinearWeight(centerLayout, 1);
      // 17 is Gravity.CENTER, used both for the section and for the title text.
      centerLayout.setGravity(17);
      this.titleView = new TextView(this.getContext());
      centerLayout.addView(this.titleView);
      LayoutUtils.setLinearLayout(this.titleView, -2, -2, 0, 0, 0, 0, 17);
      this.titleView.setTextColor(Color.parseColor("#FFFFFF"));
      this.titleView.setGravity(17);
      this.titleView.setTextSize(16.0F);
      this.titleView.setText("");
      this.titleView.setLines(1);
      LinearLayout rightLayout = new LinearLayout(this.getContext());
      this.toolbarLayout.addView(rightLayout);
      LayoutUtils.setLinearMargins(rightLayout, -1, -1, 0, 0);
      LayoutUtils.setLinearWeight(rightLayout, 1);
      // 5 is Gravity.RIGHT, placing the thumbnail button at the bar's right edge.
      rightLayout.setGravity(5);
      this.pageListButton = new Button(this.getContext());
      this.pageListButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(this.getContext(), "msv_ka_viewer_menu_thumb_normal"), ViewerResources.loadResourceDrawable(this.getContext(), "msv_ka_viewer_menu_thumb_press")));
      rightLayout.addView(this.pageListButton);
      LayoutUtils.setLinearLayout(this.pageListButton, 100, 109, 0, 0, 10, 0, 16);
      // The listener reaches the viewer through this view's owner field, so owner must be set
      // before a click.
      this.pageListButton.setOnClickListener(new ThumbButtonListener(this));
   }

   @Override
   public void setVisibility(int visibility) {
      super.setVisibility(visibility);
      // 8 is View.GONE and 4 is View.INVISIBLE: a removed bar leaves its dim layer invisible,
      // other visibilities leave the dim layer as it was, and the null check covers a bar with no
      // dim layer.
      if(visibility == 8 && this.dimLayout != null) {
         this.dimLayout.setVisibility(4);
      }

   }
}
