/*
 * Counts one share key on a page, starting at one with the given name.
 */
package com.telsazo.utils.statistics;

public class SnsEntry {
	final StatsPage page;
	protected int count = 1;
	protected String name;

	public SnsEntry(StatsPage paramStatsPage, String sns) {
		this.page = paramStatsPage;
		this.count = 1;
		this.name = sns;
	}
}
