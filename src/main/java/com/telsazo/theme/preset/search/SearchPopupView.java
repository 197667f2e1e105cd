/*
 * Builds a keyword search popup from preset layout actions. handleActionEvent stores the list and
 * input layouts, and handleEvent later turns the "search_list" and "text_input" tags into a list
 * view and an edit text. Touching an input that holds text runs updateSearch, which matches the
 * query against the keywords of the enabled pages, refills the list, and shows and sizes it or
 * hides it. The "search_list" action has to be handled before "text_input" in both methods, since
 * the input step reads the list layout. The views exist only after handleEvent, so raise and
 * setFlags assume they have been created.
 */
package com.telsazo.theme.preset.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.util.KeyboardUtil;
import com.common.util.Size;
import com.common.util.TextHelper;
import com.common.util.ViewFactory;
import com.telsazo.theme.preset.GridTagHandler;
import com.telsazo.theme.preset.PresetComponent;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.textedit.TextEditProperties;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchPopupView extends PresetNode
{
	/**
	 * Null until handleEvent sees "search_list". reset and reloadPages check for null, but
	 * setFlags and collectViews do not.
	 */
	public SearchListView searchList;
	public EditText searchInput;

	private PresetItem inputLayout;
	public Object viewerData = null;
	/**
	 * Once set, it stays set, so the list height keeps tracking the result count even after
	 * layout.height has been overwritten.
	 */
	private boolean autoHeight = false;
	private PresetComponent component;

	public SearchPopupView(Context paramContext, String paramString,
			PresetComponent e)
	{
		this.context = paramContext;
		this.source = paramString;
		this.component = e;
		layout = new PresetItem();
	}

	/**
	 * setResults replaces the list's contents each time. A non-empty result turns off the
	 * component view's theme popup before showing the list, and an empty result only hides the
	 * list.
	 */
	void updateSearch(String s)
	{
		ArrayList<SearchResult> results = buildResults(s);
		searchList.setResults(results, s);
		if (results.size() > 0)
		{
			component.getView().setThemePopupShow(false);
			searchList.setVisibility(View.VISIBLE);
			updateSize();
		} else
		{
			searchList.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Matching is a case-sensitive substring test. For example, the query "ap" against keywords
	 * apple, map, pear gives the row text "apple, map" with the query highlighted, and a page with
	 * no match adds no result. An empty query matches every keyword, because indexOf("") is 0.
	 * Pages whose keyword list is null are skipped.
	 */
	private ArrayList buildResults(String s)
	{
		ArrayList<SearchResult> searchResults = new ArrayList();
		ArrayList<PageView> list1 = theme.getBook().getPages(layout.enabled)
				.getPages();
		for (PageView pageView : list1)
		{
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");
			if (pageView.pageInfo.keywords == null)
				continue;
			boolean searchFlag = false;
			for (String keyword : (ArrayList<String>) pageView.pageInfo.keywords)
			{
				if (keyword.indexOf(s) < 0)
					continue;
				if (searchFlag)
					stringBuilder.append(", ");
				searchFlag = true;
				stringBuilder.append(TextHelper.highlightText(s, keyword));
			}
			if (searchFlag)
				searchResults.add(new SearchResult(this, pageView,
						stringBuilder));
		}

		return searchResults;
	}

	private void updateSize()
	{
		// The room left between the list's top position and the bottom of the screen.
		int i = (int) (Size.screenHeight - layout.positionY);
		if (i < searchList.getCount() * searchList.pageSize.height)
		{

		}
		// Once the height was auto-sized it keeps following the result count
		if ((autoHeight) || (layout.height == -2))
		{
			autoHeight = true;
			// For example, 4 results with a row height of 60 give a height of 240.
			layout.height = (searchList.getCount() * searchList.pageSize.height);
		}
		PageLayoutHelper.setRelativeMargins(searchList, layout.width, layout.height,
				(int) layout.positionX, (int) layout.positionY, -1);
	}

	@Override
	public void handleEvent(ScalableLayout scalablelayout, Action action)
	{
		// The cast on the next lines requires the stored layout to be a GridTagHandler, as set by
		// handleActionEvent for "search_list".
		if (action.tagName.equalsIgnoreCase("search_list"))
		{
			searchList = new SearchListView(context);
			scalablelayout.addView(searchList);
			searchList.setTag(source);
			if (((GridTagHandler) layout).items != null)
			{
				Iterator iterator = ((GridTagHandler) layout).items.iterator();
				while (iterator.hasNext())
				{
					ViewerItem viewerItem = (ViewerItem) iterator.next();
					if (viewerItem.kind == -7)
					{
						int i = viewerItem.index;
						int j = viewerItem.zOrder;
						// A row width of -2, or one wider than the layout, falls back to the
						// layout width. For example, 500 with a layout width of 400 gives 400.
						int k = i != -2 && i <= layout.width ? i : layout.width;
						searchList.setSizes(k, j, theme.getBook().getPages(layout.enabled).thumbWidth,
								theme.getBook().getPages(layout.enabled).thumbHeight);
					}
				}
			}
			// A colour set in the layout wins over a background image path.
			if (!TextUtils.isEmpty(layout.colorText))
				searchList.setBackgroundColor(layout.color);
			else if (!TextUtils.isEmpty(layout.path))
				searchList.setBackgroundDrawable(loadDrawable(context, layout.path));
			searchList.setCacheColorHint(0);
			searchList.setDivider(null);
			searchList.setDividerHeight(0);
			searchList.setOverScrollMode(2);
			searchList.setVerticalScrollBarEnabled(false);
			searchList.setHorizontalScrollBarEnabled(false);
			searchList.setSelector(android.R.drawable.list_selector_background);
			// The list starts hidden and only appears once updateSearch finds results.
			searchList.setVisibility(View.INVISIBLE);
			searchList.setOnItemClickListener(new SearchItemClickListener(this));
		} else if (action.tagName.equalsIgnoreCase("text_input"))
		{
			// Uses inputLayout, so handleActionEvent must already have handled "text_input".
			searchInput = ViewFactory.createEditText(context, scalablelayout, inputLayout.width,
					inputLayout.height, (int) inputLayout.positionX, (int) inputLayout.positionY);
			searchInput.setBackgroundColor(inputLayout.color);
			// A gravity of 0 means none was given, so 16 is used instead.
			if (((TextEditProperties) inputLayout).gravity == 0)
				searchInput.setGravity(16);
			else
				searchInput.setGravity(((TextEditProperties) inputLayout).gravity);
			searchInput.setTextColor(((TextEditProperties) inputLayout).textColor);
			searchInput.setTextSize(((TextEditProperties) inputLayout).fontSize);
			searchInput.setMaxLines(1);
			searchInput.setSingleLine();
			searchInput.setVisibility(View.VISIBLE);
			searchInput.setImeOptions(3);
			searchInput.setPadding(0, 0, 0, 0);
			searchInput.addTextChangedListener(new SearchTextWatcher(this));
			searchInput.setOnEditorActionListener(new SearchEditorActionListener(
					this));
			searchInput.setOnTouchListener(new SearchTouchListener(this));
			// An inactive node keeps the input hidden, which raise re-applies later.
			if (!active)
				searchInput.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void handleActionEvent(String s, Action action)
	{
		// The "search_list" action itself becomes the layout. The input's base and position are
		// both moved by this node's offset.
		if (action.tagName.equalsIgnoreCase("search_list"))
			layout = action;
		else if (action.tagName.equalsIgnoreCase("text_input"))
		{
			inputLayout = (PresetItem) action;
			inputLayout.positionX = inputLayout.baseX = inputLayout.baseX + offsetX;
			inputLayout.positionY = inputLayout.baseY = inputLayout.baseY + offsetY;
			// Reads the list layout, so it depends on "search_list" having been handled first.
			index = layout.accelerometerMaxOffset;
		}
	}

	@Override
	public void setFlags(boolean visible, boolean animate)
	{
		// bringToFront draws the list above its siblings before it fades in. When hiding, any
		// running animation is cleared first, and a list that is already hidden is left alone.
		if(visible)
		{
			searchList.bringToFront();
			searchList.setVisibility(View.VISIBLE);
			if (animate)
				searchList.startAnimation(fadeIn);
		}
		else if (searchList.getVisibility() == View.VISIBLE)
		{
			searchList.setVisibility(View.INVISIBLE);
			searchList.clearAnimation();
			if (animate)
				searchList.startAnimation(this.fadeOut);
		}
		super.setFlags(visible,animate);
	}

	@Override
	public boolean dispatchTouch(int i, int j)
	{
		return false;
	}

	@Override
	public void addChild(PresetNode presetnode)
	{
		// Children take this node's base position as their offset, along with its active, locked
		// and index state.
		presetnode.offsetX = layout.baseX;
		presetnode.offsetY = layout.baseY;
		presetnode.active = active;
		presetnode.locked = locked;
		presetnode.index = index;
		presetnode.index = index;
		super.addChild(presetnode);
	}

	@Override
	public ArrayList collectViews()
	{
		// searchList always comes first, followed by any views the parent collects.
		ArrayList<View> list = new ArrayList<View>();
		list.add(searchList);
		ArrayList arraylist1 = super.collectViews();
		if (arraylist1 != null)
		{
			for (Iterator iterator = arraylist1.iterator(); iterator.hasNext(); list
					.add((View) iterator.next()))
				;
			return list;
		} else
		{
			return list;
		}
	}

	@Override
	public void raise()
	{
		// The input's visibility follows the active flag each time the node is raised. searchInput
		// must already exist.
		if (!active)
			searchInput.setVisibility(View.INVISIBLE);
		else
			searchInput.setVisibility(View.VISIBLE);
		super.raise();
	}

	@Override
	public void reset()
	{
		// The null checks cover a reset that happens before handleEvent has created the views. The
		// list is set to GONE here, while other paths use INVISIBLE.
		if (searchInput != null)
		{
			searchInput.clearFocus();
			KeyboardUtil.hideKeyboard(searchInput);
		}
		if (searchList != null)
			searchList.setVisibility(View.GONE);
		super.reset();
	}

	@Override
	public void reloadPages()
	{
		if (searchList != null)
		{
			// The list background is replaced by a SizedDrawable of the layout's size, and any
			// animation is stopped.
			searchList.setBackgroundDrawable(new SizedDrawable(layout.width,
					layout.height));
			searchList.setVisibility(View.INVISIBLE);
			searchList.clearAnimation();
		}
		super.reloadPages();
	}

	@Override
	public void setThemePopupShow(boolean flag)
	{
		// The list is hidden whatever the flag is.
		if (searchList != null)
			searchList.setVisibility(View.INVISIBLE);
		super.setThemePopupShow(flag);
	}
}
