/*
 * Holds styleable attribute arrays and, for each attribute, the index constant of its position in
 * that array. For example, GifView_paused is 1 because R.attr.paused is the second entry of
 * GifView. The index constants must be kept in step with the order of the arrays.
 */
package com.belrovio.kwave.book;

public final class StyleableResources {
	
	public static final int[] CustomTheme = {
		com.belrovio.kwave.book.R.attr.gifViewStyle
	};
	
	public static final int CustomTheme_gifViewStyle = 0;
	public static final int[] GifView = {
		com.belrovio.kwave.book.R.attr.gif, com.belrovio.kwave.book.R.attr.paused
	};
	
	public static final int GifView_gif = 0;
	public static final int GifView_paused = 1;
}
