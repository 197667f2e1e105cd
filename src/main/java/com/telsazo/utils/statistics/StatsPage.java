/*
 * Holds the counters of one page for StatisticsUtils: views, clicks and time in milliseconds, a
 * count per action name, a SnsEntry per share key and a list of videos.
 */
package com.telsazo.utils.statistics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsPage {
	public HashMap actions = new HashMap();
	public HashMap sns = new HashMap();
	public ArrayList videos = new ArrayList();
	public int pageViews = 0;
	public int clickCount = 0;
	public long durationMs = 0L;

	public String pageName;

	public StatsPage(String name){
		this.pageName = name;
	}

	public HashMap getActions() {
		return actions;
	}

	public void countAction(String paramString) {
		Integer localInteger = (Integer) this.actions.get(paramString);

		// The 0 stored first is overwritten at once, so a new name starts at 1, and two calls give
		// 2.
		if (localInteger == null) {
			this.actions.put(paramString, Integer.valueOf(0));
			localInteger = Integer.valueOf(1);
		} else {
			localInteger = Integer.valueOf(localInteger.intValue() + 1);
		}

		this.actions.put(paramString, localInteger);
	}

	public void addVideo(String name, int show, int maxTime) {
		Log.e("StatsPage", "DEV0001_TEST_name = " + name + " show = " + show + " maxTime = " + maxTime);
		this.videos.add(new VideoEntry(this,name, show, maxTime));
	}

	public void addSns(String key, String sns) {
		SnsEntry localSnsEntry = (SnsEntry) this.sns.get(key);

		// The first call for a key keeps its name with count 1; later calls only raise the count
		// and ignore the new name.
		if (localSnsEntry == null) {
			localSnsEntry = new SnsEntry(this, sns);
			this.sns.put(key, localSnsEntry);
		} else {
			localSnsEntry.count = (1 + localSnsEntry.count);
		}
	}

	public HashMap getSns() {
		return this.sns;
	}

	public ArrayList getVideos() {
		return this.videos;
	}
}
