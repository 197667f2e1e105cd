/*
 * A click listener that only hides its owner's theme overlay.
 */
package com.telsazo.theme.preset.share;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{
	final FunctionButtonView owner;

	ActionClickListener(FunctionButtonView functionbuttonview)
	{
		owner = functionbuttonview;
	}

	@Override
	public void onClick(View view)
	{
		owner.theme.hideOverlay();
	}

}
