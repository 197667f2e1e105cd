package com.telsazo.utils.statistics;

import android.util.Log;

import com.common.util.Utils;
import com.common.util.log.DebugLog;
import com.telsazo.utils.log.ConfigFileChecker;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide page statistics keyed by page number. All state is static, so every caller shares
 * one set of pages and one running timer.
 */
public class StatisticsUtils {
	/**
	 * -1 means no page is being timed. Any value of 0 or more is the time in ms at which
	 * currentPage was entered.
	 */
	private static long pageEnterTime;

	private static HashMap pages;

	private static String startTime;

	static {
		pageEnterTime = -1L;

		pages = new HashMap();
	}

	/**
	 * Builds one page record. The click count is written under the "scrap" key.
	 */
	public static JSONObject pageJson(int paramInt1, String paramString,
			int paramInt2, long paramLong, int paramInt3)
			throws JSONException {
		JSONObject localJSONObject = new JSONObject();
		localJSONObject.put("id", paramString);
		localJSONObject.put("page_no", paramInt1);
		localJSONObject.put("count", paramInt2);
		localJSONObject.put("duration", paramLong);
		localJSONObject.put("scrap", paramInt3);
		return localJSONObject;
	}

	public static JSONObject videoJson(VideoEntry paramVideoEntry)
			throws JSONException {
		JSONObject localJSONObject = new JSONObject();
		localJSONObject.put("name", paramVideoEntry.name);
		localJSONObject.put("show", paramVideoEntry.show);
		localJSONObject.put("duration", paramVideoEntry.duration);
		return localJSONObject;
	}

	public static JSONObject actionJson(String paramString, int paramInt)
			throws JSONException {
		JSONObject localJSONObject = new JSONObject();
		localJSONObject.put("name", paramString);
		localJSONObject.put("count", paramInt);
		return localJSONObject;
	}

	public static JSONObject snsJson(String paramString,
			SnsEntry paramSnsEntry) throws JSONException {
		JSONObject localJSONObject = new JSONObject();
		localJSONObject.put("key_id", paramString);
		localJSONObject.put("name", paramSnsEntry.name);
		localJSONObject.put("count", paramSnsEntry.count);
		return localJSONObject;
	}

	private static int currentPage;
	private static long currentTime;
	/**
	 * The pattern gives a 14-digit local timestamp, from year down to seconds. It is written as
	 * startTime in every saved log.
	 */
	public static void initStartTime() {
		startTime = Utils.formatCurrentTime("yyyyMMddHHmmss");
	}

	/**
	 * Only a second argument of exactly 1 counts. The page must already have been entered, because
	 * the lookup result is used without a null check.
	 */
	public static void countClick(int paramInt1, int paramInt2) {
		StatsPage localStatsPage = (StatsPage) pages.get(Integer
				.valueOf(paramInt1));
		if (paramInt2 == 1)
			localStatsPage.clickCount += 1;
	}

	/**
	 * Closes the previous page's interval before opening a new one. The order matters: time is
	 * credited to currentPage before it is overwritten. Example: a page entered at 1000 ms and
	 * left at 4500 ms gains 3500 ms.
	 */
	public static void enterPage(int paramInt, String paramString) {
		StatsPage localStatsPage = (StatsPage) pages.get(Integer
				.valueOf(paramInt));
		// The first visit creates the page with this name. Later visits keep the first name.
		if (pages.get(Integer.valueOf(paramInt)) == null) {
			localStatsPage = new StatsPage(paramString);
			pages.put(Integer.valueOf(paramInt), localStatsPage);
		}
		if (pageEnterTime >= 0L) {
			currentTime = System.currentTimeMillis();
			((StatsPage) pages.get(Integer.valueOf(currentPage))).durationMs += currentTime - pageEnterTime;
		}
		// Re-entering the same page still adds a view, and its own previous interval is credited
		// to it.
		localStatsPage.pageViews += 1;
		pageEnterTime = System.currentTimeMillis();
		currentPage = paramInt;
		if (ConfigFileChecker.enabled)
			logSummary();
	}

	/**
	 * Videos for pages that were never entered are dropped without notice.
	 */
	public static void addVideo(int paramInt1, String paramString,
			int paramInt2, int paramInt3) {
		StatsPage localStatsPage = (StatsPage) pages.get(Integer
				.valueOf(paramInt1));
		if (localStatsPage != null)
			localStatsPage.addVideo(paramString, paramInt2, paramInt3);
	}

	public static void addSns(int paramInt, String paramString1,
			String paramString2) {
		StatsPage localStatsPage = (StatsPage) pages.get(Integer
				.valueOf(paramInt));
		if (localStatsPage != null)
			localStatsPage.addSns(paramString1, paramString2);
	}

	/**
	 * Closes the open interval and writes every page as one JSON object. The map is then emptied
	 * whether or not the write succeeded.
	 */
	public static void saveLog(String paramString) {
		if (pageEnterTime >= 0L) {
			currentTime = System.currentTimeMillis();
			((StatsPage) pages.get(Integer.valueOf(currentPage))).durationMs += currentTime - pageEnterTime;
		}
		// Stops timing so the next enterPage does not count time spanning the save.
		pageEnterTime = -1L;
		File file = new File(paramString);
		// A path naming an existing file means the log goes beside it. Any other path is treated
		// as a directory. The name is statistics.dat, the file the store shell reads back and
		// sends on when the viewer finishes.
		if ((file.exists()) && (file.isFile()))
			file = new File(new StringBuilder(String.valueOf(file.getParent()))
					.append("/statistics.dat")
					.toString());
		else
			file = new File(paramString + "/statistics.dat");
		
		Iterator localIterator1 = pages.keySet().iterator();
		try {
			FileWriter localFileWriter = new FileWriter(file);
			JSONObject localJSONObject1 = new JSONObject();
			localJSONObject1.put("startTime", startTime);
			JSONArray localJSONArray = new JSONArray();
			while (localIterator1.hasNext()) {
				Integer localInteger = (Integer) localIterator1.next();
				StatsPage localStatsPage = (StatsPage) pages.get(localInteger);
				// The click count goes out as "scrap" through pageJson.
				JSONObject localJSONObject2 = pageJson(localInteger.intValue(),
						localStatsPage.pageName,
						localStatsPage.pageViews,
						localStatsPage.durationMs,
						localStatsPage.clickCount);

				HashMap localObject7 = localStatsPage.getSns();

				JSONArray localJSONObject4 = new JSONArray();
				Iterator localIterator5 = localObject7.keySet().iterator();
				while (localIterator5.hasNext()) {
					String localObject8 = (String) localIterator5.next();
					JSONObject localJSONObject8 = snsJson((String) localObject8,
							(SnsEntry) localObject7.get(localObject8));

					localJSONObject4.put(localJSONObject8);
				}
				localJSONObject2.put("sns", localJSONObject4);

				HashMap localObject4 = localStatsPage.getActions();

				JSONArray localObject9 = new JSONArray();
				Iterator localIterator4 = localObject4.keySet().iterator();

				while (localIterator4.hasNext()) {
					String localObject5 = (String) localIterator4.next();
					JSONObject localJSONObject5 = actionJson((String) localObject5,
							((Integer) localObject4.get(localObject5))
									.intValue());

					((JSONArray) localObject9).put(localJSONObject5);
				}
				localJSONObject2.put("action", localObject9);

				// The page object is added before its video array. The array keeps a reference to
				// it, so the "video" key set below still appears in the output.
				localJSONArray.put(localJSONObject2);
				
				ArrayList localObject11 = localStatsPage.getVideos();

				JSONArray localJSONObject6 = new JSONArray();
				Iterator localIterator6 = ((ArrayList) localObject11)
						.iterator();
				while (localIterator6.hasNext()) {
					VideoEntry localVideoEntry = (VideoEntry) localIterator6.next();
					JSONObject localJSONObject7 = videoJson((VideoEntry) localVideoEntry);
					localJSONObject6.put(localJSONObject7);
				}
				localJSONObject2.put("video", localJSONObject6);
			}
			localJSONObject1.put("pages", localJSONArray);
			Log.e("StatisticsUtils", "DEV0001_TEST_log = " + localJSONObject1.toString());
			localFileWriter.write(localJSONObject1.toString());
			localFileWriter.flush();
			localFileWriter.close();
		} catch (Exception localException) {
			ConfigFileChecker.logException("StatisticsUtils", localException);
		}
		// Counts are discarded even when writing failed.
		pages.clear();
	}

	/**
	 * Debug dump of every page. The duration is truncated to whole seconds, so 2999 ms prints as
	 * 2Sec.
	 */
	public static void logSummary() {
		Iterator localIterator1 = pages.keySet().iterator();
		while (localIterator1.hasNext()) {
			Integer localInteger = (Integer) localIterator1.next();
			StatsPage localStatsPage = (StatsPage) pages.get(localInteger);
			DebugLog.logMessage(
					"StatisticsUtils",
					new StringBuilder()
							.append("[Statistic Page ")
							.append(localInteger)
							.append("] P:")
							.append(localStatsPage.pageViews)
							.append(" D:")
							.append(localStatsPage.durationMs / 1000L)
							.append("Sec ").append("C:")
							.append(localStatsPage.clickCount)
							.append("--------------------------------------------")
							.toString());

			HashMap localHashMap = localStatsPage.getActions();

			Iterator localIterator2 = localHashMap.keySet().iterator();
			while (localIterator2.hasNext()) {
				String str = (String) localIterator2.next();
				Log.e("StatisticsUtils", "   " + str + " = "
						+ ((Integer) localHashMap.get(str)).intValue());
			}
		}
	}

    /**
     * Actions for a page that was not entered are logged and dropped.
     */
    public static void recordAction(int paramInt, String paramString)
    {
    	StatsPage localStatsPage = (StatsPage) pages.get(Integer.valueOf(paramInt));
        if (localStatsPage != null)
        	localStatsPage.countAction(paramString);
        else
            Log.e("StatisticsUtils", "MSViewer_Error StatsPage Null page = " + paramInt + " name = " + paramString);
    }

	/**
	 * Drops all counts and stops timing without writing anything. startTime is kept.
	 */
	public static void reset() {
		pageEnterTime = -1L;
		pages.clear();
	}
}
