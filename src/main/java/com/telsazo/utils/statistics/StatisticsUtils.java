/*
 * Collects per-page reading statistics in static state keyed by page number: views, time on page,
 * clicks, named actions, share entries and videos. enterPage must run for a page before its other
 * counters are recorded, because it creates the StatsPage. It also stops the timer of the page
 * being left and starts one for the page entered. saveLog closes the running timer, writes
 * everything as JSON and clears the map. Without an earlier initStartTime, startTime is null and
 * its key is left out of the JSON.
 */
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

public class StatisticsUtils {
	/**
	 * -1 means no page timer is running; otherwise it is the time currentPage was entered.
	 */
	private static long pageEnterTime;

	private static HashMap pages;

	private static String startTime;

	static {
		pageEnterTime = -1L;

		pages = new HashMap();
	}

	/**
	 * clickCount is written under the key scrap, and durationMs in milliseconds.
	 */
	public static JSONObject pageJson(int pageNo, String pageId,
			int pageViews, long durationMs, int clickCount)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", pageId);
		json.put("page_no", pageNo);
		json.put("count", pageViews);
		json.put("duration", durationMs);
		json.put("scrap", clickCount);
		return json;
	}

	public static JSONObject videoJson(VideoEntry paramVideoEntry)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", paramVideoEntry.name);
		json.put("show", paramVideoEntry.show);
		json.put("duration", paramVideoEntry.duration);
		return json;
	}

	public static JSONObject actionJson(String name, int count)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("count", count);
		return json;
	}

	public static JSONObject snsJson(String key,
			SnsEntry paramSnsEntry) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("key_id", key);
		json.put("name", paramSnsEntry.name);
		json.put("count", paramSnsEntry.count);
		return json;
	}

	/**
	 * currentPage is the page whose timer runs; currentTime only holds the clock value for the
	 * elapsed-time sums.
	 */
	private static int currentPage;
	private static long currentTime;
	public static void initStartTime() {
		startTime = Utils.formatCurrentTime("yyyyMMddHHmmss");
	}

	public static void countClick(int pageNo, int clickType) {
		StatsPage localStatsPage = (StatsPage) pages.get(Integer
				.valueOf(pageNo));
		// Only clickType 1 counts. pageNo must already have a StatsPage from enterPage, as the
		// increment reads it without a null check.
		if (clickType == 1)
			localStatsPage.clickCount += 1;
	}

	public static void enterPage(int pageNo, String pageId) {
		StatsPage localStatsPage = (StatsPage) pages.get(Integer
				.valueOf(pageNo));
		if (pages.get(Integer.valueOf(pageNo)) == null) {
			localStatsPage = new StatsPage(pageId);
			pages.put(Integer.valueOf(pageNo), localStatsPage);
		}
		// Credits the page being left: entering page 3 at 1000 ms and page 5 at 4500 ms adds 3500
		// ms to page 3. Entering the same page again counts another view and credits the time to
		// that page.
		if (pageEnterTime >= 0L) {
			currentTime = System.currentTimeMillis();
			((StatsPage) pages.get(Integer.valueOf(currentPage))).durationMs += currentTime - pageEnterTime;
		}
		localStatsPage.pageViews += 1;
		pageEnterTime = System.currentTimeMillis();
		currentPage = pageNo;
		// With logging enabled, every entry prints the whole summary.
		if (ConfigFileChecker.enabled)
			logSummary();
	}

	public static void addVideo(int pageNo, String name,
			int show, int maxTime) {
		StatsPage localStatsPage = (StatsPage) pages.get(Integer
				.valueOf(pageNo));
		// Videos and share entries for a page not yet entered are dropped silently.
		if (localStatsPage != null)
			localStatsPage.addVideo(name, show, maxTime);
	}

	public static void addSns(int pageNo, String key,
			String sns) {
		StatsPage localStatsPage = (StatsPage) pages.get(Integer
				.valueOf(pageNo));
		if (localStatsPage != null)
			localStatsPage.addSns(key, sns);
	}

	public static void saveLog(String path) {
		if (pageEnterTime >= 0L) {
			currentTime = System.currentTimeMillis();
			((StatsPage) pages.get(Integer.valueOf(currentPage))).durationMs += currentTime - pageEnterTime;
		}
		// The timer is stopped so a later enterPage does not credit this interval twice.
		pageEnterTime = -1L;
		File file = new File(path);
		// A path naming an existing file means the log goes beside it. Any other path is treated
		// as a directory. The name is statistics.dat, the file the store shell reads back and
		// sends on when the viewer finishes.
		if ((file.exists()) && (file.isFile()))
			file = new File(new StringBuilder(String.valueOf(file.getParent()))
					.append("/statistics.dat")
					.toString());
		else
			file = new File(path + "/statistics.dat");
		
		// Pages come out in HashMap iteration order, not sorted by page number.
		Iterator localIterator1 = pages.keySet().iterator();
		try {
			// The JSON holds startTime and a pages array whose entries carry id, page_no, count,
			// duration and scrap, plus the arrays sns, action and video. An empty map still writes
			// an empty pages array.
			FileWriter localFileWriter = new FileWriter(file);
			JSONObject root = new JSONObject();
			root.put("startTime", startTime);
			JSONArray localJSONArray = new JSONArray();
			while (localIterator1.hasNext()) {
				Integer localInteger = (Integer) localIterator1.next();
				StatsPage localStatsPage = (StatsPage) pages.get(localInteger);
				JSONObject pageObject = pageJson(localInteger.intValue(),
						localStatsPage.pageName,
						localStatsPage.pageViews,
						localStatsPage.durationMs,
						localStatsPage.clickCount);

				// Share entries are written with their map key as key_id.
				HashMap snsMap = localStatsPage.getSns();

				JSONArray snsArray = new JSONArray();
				Iterator localIterator5 = snsMap.keySet().iterator();
				while (localIterator5.hasNext()) {
					String snsKey = (String) localIterator5.next();
					JSONObject snsObject = snsJson(snsKey,
							(SnsEntry) snsMap.get(snsKey));

					snsArray.put(snsObject);
				}
				pageObject.put("sns", snsArray);

				HashMap actionMap = localStatsPage.getActions();

				JSONArray actionArray = new JSONArray();
				Iterator localIterator4 = actionMap.keySet().iterator();

				while (localIterator4.hasNext()) {
					String actionName = (String) localIterator4.next();
					JSONObject actionObject = actionJson(actionName,
							((Integer) actionMap.get(actionName))
									.intValue());

					actionArray.put(actionObject);
				}
				pageObject.put("action", actionArray);

				// The page object is added before its video array; the array keeps a reference to
				// it, so the videos still appear in the written text.
				localJSONArray.put(pageObject);
				
				ArrayList videos = localStatsPage.getVideos();

				JSONArray videoArray = new JSONArray();
				Iterator localIterator6 = videos
						.iterator();
				while (localIterator6.hasNext()) {
					VideoEntry localVideoEntry = (VideoEntry) localIterator6.next();
					JSONObject videoObject = videoJson(localVideoEntry);
					videoArray.put(videoObject);
				}
				pageObject.put("video", videoArray);
			}
			root.put("pages", localJSONArray);
			Log.e("StatisticsUtils", "DEV0001_TEST_log = " + root.toString());
			localFileWriter.write(root.toString());
			localFileWriter.flush();
			localFileWriter.close();
		} catch (Exception localException) {
			ConfigFileChecker.logException("StatisticsUtils", localException);
		}
		// The map is cleared even if writing failed, so those counts are lost; startTime is kept.
		pages.clear();
	}

	public static void logSummary() {
		Iterator localIterator1 = pages.keySet().iterator();
		while (localIterator1.hasNext()) {
			Integer localInteger = (Integer) localIterator1.next();
			StatsPage localStatsPage = (StatsPage) pages.get(localInteger);
			// Duration is shown in whole seconds, so 2999 ms prints as 2Sec.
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

    public static void recordAction(int pageNo, String name)
    {
    	StatsPage localStatsPage = (StatsPage) pages.get(Integer.valueOf(pageNo));
        // Unlike countClick, a page not yet entered is only logged, not counted.
        if (localStatsPage != null)
        	localStatsPage.countAction(name);
        else
            Log.e("StatisticsUtils", "MSViewer_Error StatsPage Null page = " + pageNo + " name = " + name);
    }

	public static void reset() {
		// Discards all counts without writing them; startTime stays.
		pageEnterTime = -1L;
		pages.clear();
	}
}
