/*
 * Picks the ThemeHost class from the static ToolBarBase.currentIndex: 0 ThemeViewer, 1
 * ClassicThemeView, 2 ViewerToolbarTheme, 98 ThemeAssetViewer, 99 DefaultThemeView, 102
 * ThemeListViewer. Any other index returns null.
 */
package com.telsazo.theme;

import android.app.Activity;

public class ThemeViewFactory {
	public static final ThemeHost create(Activity context) {
		 ThemeHost instance = null;
		if(ToolBarBase.currentIndex == 0){
			instance = new ThemeViewer(context); 
		} else if(ToolBarBase.currentIndex == 1) {
			instance = new ClassicThemeView(context);
		} else if(ToolBarBase.currentIndex == 2) {
			instance = new ViewerToolbarTheme(context);
		} else if(ToolBarBase.currentIndex == 98) {
			instance = new ThemeAssetViewer(context);
		} else if(ToolBarBase.currentIndex == 99) {
			instance = new DefaultThemeView(context);
		} else if(ToolBarBase.currentIndex == 102){
			instance = new ThemeListViewer(context); 
		}

		return instance;
	}
}
