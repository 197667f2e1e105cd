/*
 * Resolves a message number to text by choosing one of four arrays from its hundreds block.
 */
package com.telsazo.utils.messages;

/* 0 ~ 99 : errors
 * 100 ~ 199 : drmMessages
 * 200 ~ 299 : viewerMessages
 * 300 ~ 399 : loadingMessages
 */

public class MessageTable {
	public String[] errors;
	public String[] drmMessages;
	public String[] viewerMessages;
	public String[] loadingMessages;

	public String getMessage(int msgno) {
		// For example, 203 reaches the third branch and reads viewerMessages[3]. Numbers of 400
		// and up, or an offset past an array's end, get the fixed error string.
		if (msgno < 100) {
			if (errors.length > msgno)
				return errors[msgno];
		} else if (msgno < 200) {
			int index = msgno - 100;
			if (drmMessages.length > index)
				return drmMessages[index];
		} else if (msgno < 300) {
			int index = msgno - 200;
			if (viewerMessages.length > index)
				return viewerMessages[index];
		} else if (msgno < 400) {
			int index = msgno - 300;
			if (loadingMessages.length > index)
				return loadingMessages[index];
		}
		
		return "String error!!!";
	}
}
