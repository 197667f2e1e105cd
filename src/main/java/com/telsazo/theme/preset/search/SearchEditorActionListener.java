/*
 * Handles editor actions on the search input. On the search action it shows a short localized
 * toast when the result list is not visible, which is the case after a search with no hits or
 * before any search has run.
 */
package com.telsazo.theme.preset.search;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.telsazo.utils.messages.LocaleMessages;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final SearchPopupView owner;

	SearchEditorActionListener(SearchPopupView searchpopupview)
	{
		owner = searchpopupview;
	}

	@Override
	public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
	{
		switch (i)
		{
			case EditorInfo.IME_ACTION_SEARCH :
				if (owner.searchList.getVisibility() != View.VISIBLE)
					Toast.makeText(
							owner.context,
							LocaleMessages
									.getLocalizedMessage(203),
							Toast.LENGTH_SHORT).show();
				break;
		}

		// Returning true for every action marks it as consumed, so the input method's default
		// handling never runs.
		return true;
	}

}
