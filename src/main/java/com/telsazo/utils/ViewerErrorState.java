/*
 * Holds the viewer's error state in static fields for three categories; 1000000 means no error,
 * and any smaller value is an error code. showErrorDialog checks the viewer, DRM and content codes
 * in that order and fills the title and message for the first one that is set, using
 * LocaleMessages. It appends the code to the title and asks the activity to show dialog 1000 at
 * most once while errorShown stays true. reset clears only the codes, not errorShown or the texts.
 */
package com.telsazo.utils;

import android.app.Activity;
import android.content.Context;

import com.telsazo.utils.messages.LocaleMessages;

public class ViewerErrorState 
{
    public static int viewerErrorCode = 1000000;
    public static int drmErrorCode = 1000000;
    public static int contentErrorCode = 1000000;
    
    private static String errorTitle = "";
    private static String errorMessage = "";
    
    public static boolean errorShown = false;

    /**
     * Codes -1 to -8 map to messages 1 to 8, codes -3001 to -3004 map to messages 9 to 12, and any
     * other code maps to message 0.
     */
    private static void setViewerError(int code) 
    {
    
    	errorTitle = "Viewer Error";    
    	errorMessage = LocaleMessages.getLocalizedMessage(0);
    	
		if(code == -1)
			errorMessage = LocaleMessages.getLocalizedMessage(1);
		else if(code == -2)
			errorMessage = LocaleMessages.getLocalizedMessage(2);
		else if(code == -3)
			errorMessage = LocaleMessages.getLocalizedMessage(3);
		else if(code == -4)
			errorMessage = LocaleMessages.getLocalizedMessage(4);
		else if(code == -5)
			errorMessage = LocaleMessages.getLocalizedMessage(5);
		else if(code == -6)
			errorMessage = LocaleMessages.getLocalizedMessage(6);
		else if(code == -7)
			errorMessage = LocaleMessages.getLocalizedMessage(7);
		else if(code == -8)
			errorMessage = LocaleMessages.getLocalizedMessage(8);			
		else if(code == -3001)
			errorMessage = LocaleMessages.getLocalizedMessage(9);
		else if(code == -3002)
			errorMessage = LocaleMessages.getLocalizedMessage(10);
		else if(code == -3003)
			errorMessage = LocaleMessages.getLocalizedMessage(11);
		else if(code == -3004)
			errorMessage = LocaleMessages.getLocalizedMessage(12);
		else
			errorMessage = LocaleMessages.getLocalizedMessage(0);
    	
    }
    
    public static boolean hasError()
    {
    	if(viewerErrorCode < 1000000 || drmErrorCode < 1000000 || contentErrorCode < 1000000)
    		return true;
    	
    	return false;
    }
    
    public static boolean showErrorDialog(Context context)
    {
    	int errorCode = 0;
    	if(viewerErrorCode < 1000000) {
    		setViewerError(viewerErrorCode);
    		errorCode = viewerErrorCode;
    	} else if(drmErrorCode < 1000000) {
    		setDrmError(drmErrorCode);
    		errorCode = drmErrorCode;
    	} else if(contentErrorCode < 1000000) {
    		setContentError(contentErrorCode);
    		errorCode = contentErrorCode;
    	} else {
    		return false;
    	}
    	
    	// Each set*Error call sets the title afresh first, so the suffix never stacks; DRM code
    	// -103 gives "DRM Error [-103 ]".
    	errorTitle += " [" + errorCode + " ]";
    	
    	
    	// context must be an Activity, or the cast throws. No dialog is requested while that
    	// activity is finishing.
    	if(!errorShown && !((Activity)context).isFinishing()) {
        	((Activity)context).showDialog(1000);
        	errorShown = true;
    	}
    	
    	return true;
    }
    
    public static void reset()
    {
    	viewerErrorCode = 1000000;
    	drmErrorCode = 1000000;
    	contentErrorCode = 1000000;
    }
    
    /**
     * Returns true only for the codes it maps; any other code gets message 104.
     */
    private static boolean setDrmError(int code)
    {
    	errorTitle = "DRM Error";
    	
    	if(code == -102 || code == 10004)
			errorMessage = LocaleMessages.getLocalizedMessage(100);
		else if(code == -103)
			errorMessage = LocaleMessages.getLocalizedMessage(101);
		else if(code == -104)
			errorMessage = LocaleMessages.getLocalizedMessage(102);
		else if(code == 10325 || code == 20008)
			errorMessage = LocaleMessages.getLocalizedMessage(103);
		else {
			errorMessage = LocaleMessages.getLocalizedMessage(104);
			return false;
		}
    
		return true;
    }
    
    public static String getErrorTitle()
    {
    	return errorTitle;
    }
    
    /**
     * Only -1001 has its own message; every other code falls back to message 0.
     */
    private static void setContentError(int code)
    {
    	errorTitle = "Conent Error";
    	
    	if(code == -1001)
    		errorMessage = LocaleMessages.getLocalizedMessage(200);
    	else
    		errorMessage = LocaleMessages.getLocalizedMessage(0);
    }
    
    public static String getErrorMessage()
    {
    	return errorMessage;
    }
}
