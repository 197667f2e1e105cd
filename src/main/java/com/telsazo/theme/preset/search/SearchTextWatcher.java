package com.telsazo.theme.preset.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-runs the search whenever the typed text changes and is not empty.
 */
class SearchTextWatcher implements TextWatcher {
	final SearchPopupView owner;

	SearchTextWatcher(SearchPopupView owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0)
			owner.updateSearch(s.toString());
	}
}
