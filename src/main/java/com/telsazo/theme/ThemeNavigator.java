/*
 * Builds the viewer's top toolbar and the two panels that open below it: a share target list and a
 * dimmed page thumbnail list. The toolbar holds a finish button, the book title, and scrap, share
 * and page list buttons, each wired to a listener that reads this navigator's fields. The scrap
 * button and share list are stored on the owning ThemeViewer, where ScrapStateListener and the
 * share listeners reach them. buildLayout must run before any of these listeners fire, since it
 * creates dimLayout, thumbList and shareList.
 */
package com.telsazo.theme;

import com.telsazo.viewer.preset.button.ButtonView;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.crop.ActionButton;
import com.telsazo.theme.crop.ShareTargetListView;
import com.telsazo.theme.preset.ToolbarView;
import com.telsazo.theme.preset.thumb.ThumbListView;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;

import java.util.ArrayList;

class ThemeNavigator extends ToolbarView {

	/**
	 * The ThemeViewer that receives scrapButton and shareList; listeners reach the viewer's book,
	 * page viewer and scrap flag through it.
	 */
	final ThemeViewer owner;
	/** 페이지 이미지를 표시하기 위한 리스트뷰 */
	protected ThumbListView thumbList;

	/**
	 * 생성자
	 * 
	 * @param context
	 *            이 뷰가 사용될 Activity
	 */
	public ThemeNavigator(ThemeViewer viewer, Context context, ThemeHost host) {
		super(context, host);
		owner = viewer;
	}

	@Override
	public void onAction(int type) {
		// Any toolbar action also closes the share list after the base handling.
		super.onAction(type);
		owner.shareList.setVisibility(View.INVISIBLE);
	}

	public void buildLayout() {

		toolbarLayout = new LinearLayout(getContext());
		this.addView(toolbarLayout);
		toolbarLayout.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(),
				"msv_top_800_bg"));
		toolbarLayout.setClickable(true);
		// The height of 66 matches the 66 passed to both panels' margin calls below, which place
		// them just under the bar.
		PageLayoutHelper.setRelativeRule(toolbarLayout, LayoutParams.FILL_PARENT, 66,
				-1);
		toolbarLayout.setGravity(Gravity.CENTER_VERTICAL);

		// 좌측 레이아웃
		LinearLayout leftLayout = new LinearLayout(getContext());
		// The left, center and right sections each get weight 1, so they split the bar width
		// evenly.
		toolbarLayout.addView(leftLayout);
		PageLayoutHelper.setLinearMargins(leftLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		PageLayoutHelper.setLinearWeight(leftLayout, 1);
		leftLayout.setGravity(Gravity.LEFT);

		ActionButton finishButton = new ActionButton(getContext(), theme);
		finishButton.applyAttribute("type", "FINSIH");
		finishButton.raise();
		leftLayout.addView(finishButton);
		PageLayoutHelper.setLinearMargins(finishButton, 80, 45, 10,
				10);

		// 제목 레이아웃
		LinearLayout centerLayout = new LinearLayout(getContext());
		toolbarLayout.addView(centerLayout);
		PageLayoutHelper.setLinearMargins(centerLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		PageLayoutHelper.setLinearWeight(centerLayout, 1);
		centerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// 책 제목
		titleView = new TextView(getContext());
		centerLayout.addView(titleView);
		PageLayoutHelper.setLinearLayout(titleView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, Gravity.CENTER);
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(16.0F);
		titleView.setText("");
		titleView.setLines(1);

		// 우측 레이아웃
		LinearLayout rightLayout = new LinearLayout(getContext());
		toolbarLayout.addView(rightLayout);
		PageLayoutHelper.setLinearMargins(rightLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		PageLayoutHelper.setLinearWeight(rightLayout, 1);
		rightLayout.setGravity(Gravity.RIGHT);

		// 스크랩 버튼
		owner.scrapButton = new Button(getContext());
		owner.scrapButton.setBackgroundDrawable(ViewerResources
				.loadResourceDrawable(getContext(), "msv_d_scrap_off"));
		rightLayout.addView(owner.scrapButton);
		PageLayoutHelper.setLinearLayout(owner.scrapButton, 44,
				45, 0, 0, 10,
				0, Gravity.CENTER_VERTICAL);
		owner.scrapButton.setOnClickListener(new ScrapClickListener(this));

		// 공유하기 버튼
		Button shareButton = new Button(getContext());
		shareButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_d_share_list_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_d_share_list_press")));
		rightLayout.addView(shareButton);
		PageLayoutHelper.setLinearLayout(shareButton, 44,
				45, 0, 0, 10,
				0, Gravity.CENTER_VERTICAL);
		shareButton.setOnClickListener(new ShareToggleListener(this));
		// 공유하기 리스트 뷰
		owner.shareList = new ShareTargetListView(getContext());
		this.addView(owner.shareList);
		owner.shareList.shareTo("image/jpeg");
		PageLayoutHelper.setRelativeMargins(owner.shareList, 200, owner.shareList.getCount()
				* 44, 0, 66, 11);
		// Stays hidden until the share button opens it.
		owner.shareList.setVisibility(View.INVISIBLE);
		owner.shareList.setOnItemClickListener(new ShareItemClickListener(this));
		// 페이지 리스트 호출 버튼
		pageListButton = new Button(getContext());
		pageListButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_d_page_list_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_d_page_list_press")));
		rightLayout.addView(pageListButton);
		PageLayoutHelper.setLinearLayout(pageListButton, 44,
				45, 0, 0, 10,
				0, Gravity.CENTER_VERTICAL);
		pageListButton.setOnClickListener(new PageListClickListener(this));
		// 페이지 리스트 뷰
		dimLayout = new LinearLayout(getContext());
		// Being clickable, the panel takes taps itself instead of passing them to the page
		// beneath.
		dimLayout.setClickable(true);
		// Black at about 70% opacity, since alpha 0xB2 is 178 of 255.
		dimLayout.setBackgroundColor(Color.parseColor("#B2000000"));
		this.addView(dimLayout);
		PageLayoutHelper.setRelativeMargins(dimLayout, 200, LayoutParams.FILL_PARENT, 0, 66, 11);
		dimLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dimLayout.setVisibility(View.INVISIBLE);

		// 페이지 리스트 뷰 썸네일밸트
		thumbList = new ThumbListView(getContext(), theme);
		thumbList.pageMode = ViewerPaths.portrait;

		dimLayout.addView(thumbList);
		thumbList.setPageSize(200, LayoutParams.FILL_PARENT);
		PageLayoutHelper.setLinearMargins(thumbList, 200, LayoutParams.FILL_PARENT, 0, 0);
		thumbList.setCacheColorHint(0);
		thumbList.setDivider(null);
		thumbList.setDividerHeight(5);
		// 2 is View.OVER_SCROLL_NEVER, which turns off overscroll effects on the thumbnails.
		thumbList.setOverScrollMode(2);
		thumbList.setVerticalScrollBarEnabled(false);
		thumbList.setHorizontalScrollBarEnabled(false);
		thumbList.setScrollingCacheEnabled(false);
		thumbList.setThumbnail(ViewerPaths.portrait);
		ArrayList<ViewerItem> items = new ArrayList<ViewerItem>();
		// The list starts with two entries: an item of kind -4 built with -1 values and an empty
		// path, then an item of kind 1 pointing at the book's root path.
		ViewerItem thumbItem = new ViewerItem(-1, -1, "");
		thumbItem.kind = -4;
		items.add(thumbItem);
		ViewerItem thumbItem2 = new ViewerItem();
		thumbItem2.path = owner.book.getRootPath();
		thumbItem2.kind = 1;
		items.add(thumbItem2);
		thumbList.setObject(items);

	}
	@Override
	public void hideToolbar() {
		super.hideToolbar();
		// The null check covers calls made before buildLayout has created the list.
		if (owner.shareList != null) {
			owner.shareList.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only INVISIBLE closes the page list; GONE leaves dimLayout's own visibility as it was.
		if (visibility == View.INVISIBLE && dimLayout != null) {
			dimLayout.setVisibility(View.INVISIBLE);
		}
	}

}
