/*
 * Forwards item selections from the adapter view to the owning PageView's page control, so the
 * indicator follows the selected index when a control exists.
 */
package com.telsazo.viewer.preset.action;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener2 implements AdapterView.OnItemSelectedListener
{
	final PageView owner;
	
	ItemSelectListener2(PageView thePageView2)
	{
		owner = thePageView2;
	}
	
	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int index, long arg3) {
		if(owner.pageControl != null) owner.pageControl.setSelected(index);
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
}
