/*
 * Each click reads the heap in use from the Java runtime, computed as total memory minus free
 * memory.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class MemoryStatsClickListener implements OnClickListener {
	ToolBarBase owner;
	MemoryStatsClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View arg0) {
		long totalMemory = Runtime.getRuntime().totalMemory() -
				Runtime.getRuntime().freeMemory();
	}
}
