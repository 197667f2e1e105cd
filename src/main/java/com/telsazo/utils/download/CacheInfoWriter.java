/*
 * Persists the download queue on a background thread. run collects the request of each
 * DownloadTask in the list, then writes them one by one with ObjectOutputStream to
 * downloadCacheInfo.dat in the app cache directory, replacing what the file held before.
 * DownloadCacheInfo.saveCacheInfo starts it, and DownloadCacheInfo.loadCacheInfo reads the same
 * objects back until end of stream.
 */
package com.telsazo.utils.download;

import android.content.Context;

import com.common.util.log.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

class CacheInfoWriter implements Runnable {
	private final Context context;
	private final LinkedList tasks;

	CacheInfoWriter(LinkedList paramLinkedList, Context paramContext) {
		this.tasks = paramLinkedList;
		this.context = paramContext;
	}

	public void run() {
		if (tasks != null) {
			ArrayList oos = new ArrayList();
			Iterator localIterator = tasks.iterator();
			while (localIterator.hasNext())
				oos.add(((DownloadTask) localIterator.next()).request);

			FileOutputStream outStream = null;
			ObjectOutputStream outStream2 = null;
			try {
				File file = new File(
						new StringBuilder(
								String.valueOf(context.getCacheDir()
										.getPath()))
								.append("/downloadCacheInfo.dat").toString());
				// The stream opens in overwrite mode, so an empty list leaves a file holding only
				// the stream header, and a later load returns no entries.
				outStream = new FileOutputStream(file);
				outStream2 = new ObjectOutputStream(outStream);
				Iterator localIterator2 = oos.iterator();
				while (localIterator2.hasNext()) {
					DownloadCacheInfo cacheInfo = (DownloadCacheInfo) localIterator2.next();
					outStream2.writeObject(cacheInfo);
				}
			} catch (FileNotFoundException e1) {
				DebugLog.logException("MSPSBackGroundDownloadCacheInfo", e1);
			} catch (IOException e2) {
				DebugLog.logException("MSPSBackGroundDownloadCacheInfo", e2);
			} finally {
				try {
					// Closing the object stream first flushes its buffer into the file stream;
					// close failures are logged, not rethrown.
					if (outStream2 != null)
						outStream2.close();
					if (outStream != null)
						outStream.close();
				} catch (IOException e3) {
					DebugLog.logException("MSPSBackGroundDownloadCacheInfo", e3);
				}
			}

		}
	}

}
