/*
 * Polls each page in the activity's thumbnail adapter for its loaded flag. It copies the flags
 * into the activity's itemChecked list, sets downloadComplete from them and refreshes the grid
 * only when a flag changed. It then re-posts itself every 500 ms while downloadComplete is false.
 */
package com.telsazo.theme.preset.thumb;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsazo.utils.d.book.PageView;

class DownloadCheckHandler extends Handler {
	final ThemeThumbGridViewActivity activity;	
	
	DownloadCheckHandler(ThemeThumbGridViewActivity activity) {
		this.activity = activity;
	}
	
	// Polls the pages' loaded state until every page has been downloaded.
	@Override
	public void handleMessage(Message msg) {
		boolean allPagesLoaded = true;
		boolean dirty = false;    			
		
		for (int i = 0, n = activity.thumbAdapter.getCount(); i < n; i++) {
        	PageView pv = activity.thumbAdapter.getEntry(i);
        	boolean cv = pv != null && pv.loaded;
        	// itemChecked needs an entry for every adapter index, and updateGrid builds it with
        	// exactly one per entry; an adapter that grew since then would index past its end.
        	if (((Boolean)activity.itemChecked.get(i)).booleanValue() != cv) {
        		activity.itemChecked.set(i,  cv);
        		dirty = true;
        	}
        }
		// An empty list leaves allPagesLoaded at its starting true, so polling stops.
		for (Object checked : activity.itemChecked) {
			allPagesLoaded = ((Boolean) checked).booleanValue();
        	if (allPagesLoaded == false) {
        		break;
        	}
        }
		activity.downloadComplete = allPagesLoaded;
		Log.e("ThumbGridViewActivity",  "KDS3393_mMSPSDownloadCheckHandler = " + activity.downloadComplete + " : " + dirty);
		
		if (dirty) { 
			activity.thumbAdapter.notifyDataSetChanged();
		}
		if (!activity.downloadComplete) {
			// Each run schedules only the next one, so one message chain keeps at most one pending
			// poll.
			sendMessageDelayed(this.obtainMessage(0), 500);
		}
	}
}
