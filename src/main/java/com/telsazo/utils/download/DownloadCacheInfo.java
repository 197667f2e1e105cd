/*
 * Serializable snapshot of one download request, used to rebuild the download queue. The
 * constructor copies fields from an MslsManager, saveCacheInfo hands the queue to a
 * CacheInfoWriter thread, and loadCacheInfo reads the written objects back in order.
 */
package com.telsazo.utils.download;

import android.content.Context;

import com.common.util.log.DebugLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class DownloadCacheInfo implements Serializable {
	public int category = -1;
	public String coverUrl;
	public long lastModified = 0;
	public String localPath;
	public int magazineId = -1;
	public int[] pageNumbers;
	public int pageCount;
	public String title;
	public int version = -1;

	/**
	 * Each field takes the MslsManager field assigned to it below, so magazineId holds height, the
	 * value the download manager compares with task request indexes.
	 */
	public DownloadCacheInfo(MslsManager paramMslsManager) {
		this.category = paramMslsManager.pageLimit;
		this.version = paramMslsManager.width;
		this.magazineId = paramMslsManager.height;
		this.title = paramMslsManager.label;
		this.pageCount = paramMslsManager.mode;
		this.coverUrl = paramMslsManager.deviceId;
		this.pageNumbers = paramMslsManager.selectedPages;
		this.localPath = paramMslsManager.mslsUrl;
		this.lastModified = paramMslsManager.totalBytes;
	}

	public static ArrayList loadCacheInfo(Context context) {
		ArrayList result = new ArrayList();
		ObjectInputStream oinStream = null;
		InputStream inStream = null;
		try {
			File infoFile = new File(new StringBuilder(String.valueOf(context.getCacheDir().getPath())).append("/downloadCacheInfo.dat").toString());
			inStream = new FileInputStream(infoFile);
			oinStream = new ObjectInputStream(inStream);
			// read until the end of the stream is reached
			while (true) {
				// EOFException ends the loop normally: with three stored objects, three are added
				// and the fourth read ends it. A missing file or a bad object is logged instead,
				// and whatever was read before it is still returned.
				Object obj = oinStream.readObject();
				result.add((DownloadCacheInfo) obj);
			}
		} catch (EOFException localEOFException) {

		} catch (Exception localException) {
			DebugLog.logException("MSPSBackGroundDownloadCacheInfo", localException);
		} finally {
			try {
				if (oinStream != null) {
					oinStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {
				DebugLog.logException("MSPSBackGroundDownloadCacheInfo", e);
			}
		}
		return result;
	}

	public static void saveCacheInfo(Context context, LinkedList taskList) {
		// Each call starts its own thread, which writes the list as it stands when that thread
		// walks it.
		new Thread(new CacheInfoWriter(taskList, context)).start();
	}

}
