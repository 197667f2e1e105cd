/*
 * Reruns the search whenever the input is touched while it holds text.
 */
package com.telsazo.theme.preset.search;

import android.view.MotionEvent;
import android.view.View;

class SearchTouchListener implements View.OnTouchListener
	{
		final SearchPopupView owner;

		SearchTouchListener(SearchPopupView searchpopupview)
		{
			owner = searchpopupview;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionevent)
		{
			if (owner.searchInput.getText().length() > 0)
				owner.updateSearch(owner.searchInput.getText().toString());
			// Returning false lets the EditText carry on with its normal handling of the touch.
			return false;
		}

	}
