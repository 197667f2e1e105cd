/*
 * Holds the viewer's resource IDs and colors in one shared instance, looking the IDs up by name
 * through the inherited getResourceId. The first getInstance call loads them with its context;
 * later calls return the same instance without using their context. bookmarkIcon is always loaded.
 * The other IDs and the two colors are loaded only if ToolBarBase.currentIndex is 2 at that first
 * call; otherwise they keep their initial 0.
 */
package com.telsazo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.common.util.ResourceManager;
import com.telsazo.theme.ToolBarBase;

public class ViewerResources  extends ResourceManager {
	
	/**
	 * Created eagerly; the private constructor prevents any other instance from being made.
	 */
	static private final ViewerResources instance = new ViewerResources();
	
	public int bookmarkIcon = 0;
	
	/**
	 * Set after the first load, so loading runs only once for the life of the class.
	 */
	private boolean initialized = false;
	
	public int brightnessIcon = 0;
	public int infoIcon = 0;
	public int bookmarkIconPressed = 0;
	
	public int thumbString = 0;
	public int thumbTitleString = 0;
	public int backgroundColor = 0;
	public int textColor = 0;
	
	public int scrollboxBackground = 0;
	public int scrollboxDot = 0;
	public int scrollboxPoint = 0;
	
	public int brightnessPopupBackground = 0;
	public int popupTitleLeft = 0;
	public int listPopupPicker = 0;
	public int popupTitleRight = 0;
	public int brightnessLessIcon = 0;
	
	public int brightnessMoreIcon = 0;
	public int sliderNormal = 0;
	public int sliderBackground = 0;
	public int sliderProgress = 0;
	public int seekbarLayout = 0;
	public int brightnessString = 0;	
	public int brightnessAutoString = 0;

	public int viewerBackground = 0;
	public int topShadowPortrait = 0;
	public int bottomShadowPortrait = 0;
	public int topShadowLandscape = 0;
	public int bottomShadowLandscape = 0;
	
	public Typeface typeface = null;
	
	private ViewerResources() {
		
	}
	
	/**
	 * A later change of the toolbar index does not change the loaded set, because loading never
	 * runs again.
	 */
	public static ViewerResources getInstance(Context context) {
		if(instance.initialized == false) {
			instance.loadBaseResources(context);
			instance.initialized = true;
		}
		return instance;
	}

	private void loadBaseResources(Context context) {
		bookmarkIcon = getResourceId("msv_s_viewer_bookmark", "drawable", context);
		
		// Only this index loads the full set; for any other index the remaining fields stay 0.
		if(ToolBarBase.currentIndex == 2) {
			loadResources(context);
		}
	}

	/**
	 * Each call looks up a name in the given resource type (drawable, string or layout) and stores
	 * the returned ID; the two colors are parsed from hex strings instead.
	 */
	private void loadResources(Context context) {
		brightnessIcon = getResourceId("msv_s_btn_brightness_black_press", "drawable", context);
		infoIcon = getResourceId("msv_s_btn_info_black_press", "drawable", context);
		bookmarkIconPressed = getResourceId("msv_s_btn_bookmark_black_press", "drawable", context);
		
		thumbString = getResourceId("thumb_viewer_str", "string", context);
		thumbTitleString = getResourceId("thumb_viewer_title_str", "string", context);
		backgroundColor = Color.parseColor("#382618");
		textColor = Color.parseColor("#ebd0b0");
		
		scrollboxBackground = getResourceId("msv_s_pdf_viewer_scrollbox_bg", "drawable", context);
		scrollboxDot = getResourceId("msv_s_viewer_scrollbox_dot", "drawable", context);
		scrollboxPoint = getResourceId("msv_s_viewer_scrollbox_point", "drawable", context);
		
		brightnessPopupBackground = getResourceId("msv_s_ebook_popup_bg_brightness_02", "drawable", context);
		popupTitleLeft = getResourceId("msv_s_ebook_popup_title_bg_left", "drawable", context);
		listPopupPicker = getResourceId("msv_s_ebook_list_popup_picker", "drawable", context);
		popupTitleRight = getResourceId("msv_s_ebook_popup_title_bg_right", "drawable", context);
		brightnessLessIcon = getResourceId("msv_s_popup_icon_brightness_less", "drawable", context);
		
		brightnessMoreIcon = getResourceId("msv_s_popup_icon_brightness_more", "drawable", context);
		sliderNormal = getResourceId("msv_s_ebook_slider_normal", "drawable", context);
		sliderBackground = getResourceId("msv_s_ebook_slider_bg", "drawable", context);
		sliderProgress = getResourceId("msv_s_ebook_slider_progress", "drawable", context);
		seekbarLayout = getResourceId("s_custom_seekbar", "layout", context);
		brightnessString = getResourceId("brightness_str", "string", context);	
		brightnessAutoString = getResourceId("brightness_auto_str", "string", context);
		
		viewerBackground =  getResourceId("msv_s_viewer_bg", "drawable", context);
		topShadowPortrait = getResourceId("msv_s_viewer_top_shadow_port", "drawable", context);
		bottomShadowPortrait = getResourceId("msv_s_viewer_bottom_shadow_port", "drawable", context);
		topShadowLandscape = getResourceId("msv_s_viewer_top_shadow_land", "drawable", context);
		bottomShadowLandscape = getResourceId("msv_s_viewer_bottom_shadow_land", "drawable", context);
	}
}
