/*
 * A Button subclass whose constructor runs an empty init step after the platform constructor.
 */
package com.telsazo.theme.preset.share;

import android.content.Context;
import android.widget.Button;

public class PresetButton extends Button
{
	private void init()
	{
	}

	public PresetButton(Context paramContext)
	{
		super(paramContext);
		init();
	}

}
