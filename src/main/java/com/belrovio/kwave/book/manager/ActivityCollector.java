/*
 * Process-wide registry of live activities so they can all be closed at once: activities register
 * with add, leave with remove, and finishAll calls finish on each one still registered.
 */
package com.belrovio.kwave.book.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityCollector {
	
	/**
	 * Created eagerly when the class loads; getInstance just returns it.
	 */
	public static final ActivityCollector instance = new ActivityCollector();
	private ArrayList activities = null;
	
	private ActivityCollector() {
		this.activities = new ArrayList();
	}
	
	public static ActivityCollector getInstance() {
		return ActivityCollector.instance;
	}
	
	public void add(Activity activity) {
		this.activities.add(activity);
	}

	/**
	 * Only asks each activity to finish and leaves it in the list, so removal has to happen
	 * separately through remove.
	 */
	public void finishAll() {
        Iterator it = this.activities.iterator();

        while(it.hasNext()) {
        	Activity activity = (Activity)it.next();
            activity.finish();
        }
    }

	public boolean remove(Activity activity) {
		return this.activities.remove(activity);
	}
	
	public ArrayList getActivities() {
		return this.activities;
	}
}
