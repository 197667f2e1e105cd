/*
 * One search hit. It holds the matching page and its comma-joined, highlighted keyword text, which
 * becomes the row title.
 */
package com.telsazo.theme.preset.search;

import android.text.SpannableStringBuilder;

import com.telsazo.utils.d.book.PageView;

public class SearchResult
{
	final SearchPopupView owner;

	PageView item;

	SpannableStringBuilder text;

	public SearchResult(SearchPopupView owner, PageView item,
			SpannableStringBuilder text)
	{
		super();
		this.owner = owner;
		this.item = item;
		this.text = text;
	}

}
