/*
 * Builds the classic theme's toolbar. A top bar is split into three weighted boxes in the ratio
 * 3:2:3: finish and page-list buttons on the left, a one-line title in the middle, and scrap and
 * share buttons on the right. Over it sit a share-target list and a dim layer, and both start
 * invisible. buildLayout writes scrapButton and pageList into the owning ClassicThemeView, and the
 * listeners reach them through owner.owner. It must run before any click, onAction or share event,
 * since those read pageList and dimLayout, which only buildLayout creates.
 */
package com.telsazo.theme;

import com.telsazo.viewer.preset.button.ButtonView;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsazo.theme.crop.ActionButton;
import com.telsazo.theme.crop.ShareTargetListView;
import com.telsazo.theme.preset.ToolbarView;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.image.ImageUtils;

class ClassicNavigator extends ToolbarView {
	ClassicThemeView owner;

	/**
	 * The theme argument goes to the superclass and is reused for ActionButton; owner is the view
	 * whose scrapButton and pageList fields this class fills.
	 */
	public ClassicNavigator(ClassicThemeView owner, Context context, ThemeHost theme) {
		super(context, theme);
		this.owner = owner;
	}
	public void buildLayout() {
		LinearLayout box;

		toolbarLayout = new LinearLayout(getContext());
		addView(toolbarLayout);
		toolbarLayout.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_ks_top_800_bg"));
		toolbarLayout.setClickable(true);

		PageLayoutHelper.setRelativeRule(toolbarLayout, -1, 80, -1);
		toolbarLayout.setGravity(Gravity.CENTER_VERTICAL);
		box = new LinearLayout(getContext());
		toolbarLayout.addView(box);
		PageLayoutHelper.setLinearMargins(box, -1, -1, 0, 0);
		PageLayoutHelper.setLinearWeight(box, 3);
		box.setGravity(Gravity.LEFT);

		// The finish button takes its behaviour from the "type" attribute rather than from a
		// listener set here.
		ActionButton t1 = new ActionButton(getContext(), theme);
		t1.applyAttribute("type", "FINSIH");
		t1.raise();
		box.addView(t1);

		PageLayoutHelper.setLinearGravityMargins(t1, 70, 56, 30, 0, Gravity.CENTER_VERTICAL);

		// createStateDrawable pairs a normal and a pressed drawable, so the button changes look
		// while pressed.
		pageListButton = new Button(getContext());
		pageListButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_ks_page_list_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_ks_page_list_press")));
		box.addView(pageListButton);
		PageLayoutHelper.setLinearLayout(pageListButton, 55, 56, 15, 0, 0, 0, Gravity.CENTER_VERTICAL);
		// The page-list button gets NoopClickListener, whose onClick body is empty.
		pageListButton.setOnClickListener(new NoopClickListener(this));

		// Title
		box = new LinearLayout(getContext());
		toolbarLayout.addView(box);
		PageLayoutHelper.setLinearMargins(box, -1, -1, 0, 0);
		PageLayoutHelper.setLinearWeight(box, 2);
		box.setGravity(Gravity.CENTER);
		titleView = new TextView(getContext());
		box.addView(titleView);
		PageLayoutHelper.setLinearGravity(titleView, -1, -1, -1);
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(16);
		titleView.setText("");
		// One line keeps a long title from changing the bar's height.
		titleView.setLines(1);

		// Buttons
		box = new LinearLayout(getContext());
		toolbarLayout.addView(box);
		PageLayoutHelper.setLinearMargins(box, -1, -1, 0, 0);
		PageLayoutHelper.setLinearWeight(box, 3);
		box.setGravity(Gravity.RIGHT);

 		// Stored on the owner, not here, because ScrapActionListener and ScrapCaptureClickListener
 		// switch its drawable and read canScrap through the ClassicThemeView.
 		owner.scrapButton = new Button(getContext());
 		owner.scrapButton.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_ks_scrap_normal"));
 		box.addView(owner.scrapButton);
 		PageLayoutHelper.setLinearLayout(owner.scrapButton, 55, 56, 0, 0, 15, 0, Gravity.CENTER_VERTICAL);
 		// Capture is gated by the owner's canScrap flag, so repeated clicks save at most one scrap
 		// until ScrapActionListener sets it back.
 		owner.scrapButton.setOnClickListener(new ScrapCaptureClickListener(this));

		Button mailButton = new Button(getContext());
		mailButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_ks_share_list_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_ks_share_list_press")));
		box.addView(mailButton);
		PageLayoutHelper.setLinearLayout(mailButton, 55, 56, 0, 0, 30, 0, Gravity.CENTER_VERTICAL);
		// The share button shows or hides owner.pageList; the list itself is added below.
		mailButton.setOnClickListener(new ShareToggleClickListener(this));

		// Share list
		owner.pageList = new ShareTargetListView(getContext());
		addView(owner.pageList);
		owner.pageList.shareTo("image/jpeg");
		// The list's second size argument is 44 per share target, read right after shareTo so it
		// counts what that call leaves in the list; for example, 5 targets give 220.
		PageLayoutHelper.setRelativeMargins(owner.pageList, 200, owner.pageList.getCount() * 44, 0, 66, 11);
		owner.pageList.setVisibility(View.INVISIBLE);
		// Picking an entry captures the screen and sends it to the chosen app.
		owner.pageList.setOnItemClickListener(new ShareTargetClickListener(this));

		dimLayout = new LinearLayout(getContext());
		dimLayout.setClickable(true);
		// The ARGB value gives black at alpha 0xB2 (178 of 255), so about 70% opaque.
		dimLayout.setBackgroundColor(Color.parseColor("#B2000000"));
		addView(dimLayout);

		// Added after the share list, so the dim layer is drawn above it.
		PageLayoutHelper.setRelativeMargins(dimLayout, 260, -1, 0, 80, 9);
		dimLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dimLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAction(int actionCode) {
		super.onAction(actionCode);
		owner.pageList.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.INVISIBLE && dimLayout != null) {
			dimLayout.setVisibility(View.INVISIBLE);
		}
	}
}
