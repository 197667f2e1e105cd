package com.common.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class TextHelper {

	/**
	 * 根據搜尋關鍵字highlight 輸出文字
	 * 
	 * @param key
	 *            搜尋關鍵字
	 * @param content
	 *            原始輸出文字
	 * @return SpannableStringBuilder 可放在 TextView 輸出
	 */
	public static SpannableStringBuilder highlightText(String key, String content) {

		SpannableStringBuilder builder = null;
		int currentStart = content.indexOf(key); // 第一個位置

		// An empty key would match at every index, so it returns the plain text without spans.
		if (currentStart < 0 || key.length() == 0) { // 找不到搜尋字串或搜尋字串為空
			builder = new SpannableStringBuilder(content);
		}
		else { // 有找到，進行highlight
			builder = new SpannableStringBuilder(content); // 轉成 SpannableStringBuilder

			// 所有找得到的字都進行上色
			while (currentStart >= 0) { // 有找到字再進行色彩設置
				int start = Math.min(currentStart, content.length()); // 色彩起始位置
				int end = Math.min(currentStart + key.length(), content.length()); // 色彩結束位置
				builder.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching from end, not start + 1, keeps matches from overlapping: key "aa" in
				// "aaaa" colours 0-2 and 2-4.
				currentStart = content.indexOf(key, end); // 下一個位置
			}

		}

		return builder;
	}

    /**
     * 計算文字尺寸
     *
     * @param textSize 字體尺寸
     * @param text 待丈量的文字
     * @return size 文字的尺寸
     */
    public static Size measureTextBounds(float textSize, String text) {
        Size size = new Size();

        // 設定字體大小
        Paint p = new Paint();
        p.setTextSize(textSize);

        p.measureText(text);

        // Ascent is negative, so this is the full line height, truncated to int.
        size.height = (int) (p.descent() - p.ascent());
        size.width = (int) p.measureText(text);
        return size;
    }
}
