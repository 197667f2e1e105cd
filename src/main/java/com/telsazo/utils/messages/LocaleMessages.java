/*
 * Picks a language table from the default locale's string form and returns that table's message
 * for a number.
 */
package com.telsazo.utils.messages;

import java.util.Locale;

public class LocaleMessages {
	public static String getLocalizedMessage(int msgno) {
		Locale locale = Locale.getDefault();
		String lang = locale.toString();

		// Matching is exact, so a bare ko falls to the Korean default.
		if (lang.equals("ko_KR")) {
			return KoreanMessages.getInstance().getMessage(msgno);
		} else if (lang.equals("ja_JP")) {
			return JapaneseMessages.getInstance().getMessage(msgno);
		} else if (lang.equals("zh_CN")) {
			return ChineseMessages.getInstance().getMessage(msgno);
		}
		
		return KoreanMessages.getInstance().getMessage(msgno);
	}
}
