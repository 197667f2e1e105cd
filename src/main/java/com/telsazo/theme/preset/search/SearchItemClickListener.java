/*
 * Opens the page for a tapped search result. The row's page uuid goes to the theme with message
 * code 4. The overlay is then hidden, the result list is hidden and the input is emptied.
 */
package com.telsazo.theme.preset.search;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener
{
	final SearchPopupView owner;

	SearchItemClickListener(SearchPopupView searchpopupview)
	{
		owner = searchpopupview;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		SearchResult searchresult = (SearchResult) adapterview
				.getItemAtPosition(i);
		owner.theme.handleMessage(4, searchresult.item.pageInfo.uuid);
		owner.theme.hideOverlay();
		owner.searchList.setVisibility(View.INVISIBLE);
		owner.searchInput.setText("");
	}

}
