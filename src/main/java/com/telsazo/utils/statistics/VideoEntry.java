/*
 * One video record for a page; the constructor leaves it with the given name, show and duration.
 */
package com.telsazo.utils.statistics;

public class VideoEntry {
	final StatsPage page;
	protected int show = 0;
	protected int duration = 0;
	protected String name;

	public VideoEntry(StatsPage paramStatsPage, String name, int show, int duration) {
		this.page = paramStatsPage;
		this.show = 0;
		this.duration = 0;
		this.name = name;
		this.show = show;
		this.duration = duration;
	}
}
