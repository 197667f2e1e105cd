/*
 * Runs on its own thread from reloadPages. It raises recycling, recycles and nulls every cached
 * bitmap, clears the map and lowers the flag; while the flag is up, loads are dropped and playback
 * waits.
 */
package com.telsazo.viewer.preset.gif;

import android.graphics.Bitmap;

import java.util.Iterator;

class RecycleRunnable implements Runnable {
	final GifPreset owner;

	RecycleRunnable(final GifPreset owner) {
		super();
		this.owner=owner;
	}
	@Override
	public void run() {
		owner.recycling = true;
		
		Iterator k0 = owner.frameBitmaps.keySet().iterator();
		while (k0.hasNext()) {
			Object key = k0.next();
			if(owner.frameBitmaps.get((Integer) key) != null){
				((Bitmap) owner.frameBitmaps.get((Integer) key)).recycle();
				// Replacing the value of an existing key is not a structural change to a HashMap,
				// so the keySet iterator stays valid.
				owner.frameBitmaps.put((Integer) key, null);
			}
		}
		owner.frameBitmaps.clear();
		owner.recycling = false;
	}
}
