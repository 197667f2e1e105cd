/*
 * Plain holder for saved page, current and max; all start at zero.
 */
package com.telsazo.viewer.cache;

public class ConfigData {

		public int page = 0;
		public int current = 0;
		public int max = 0;

		public ConfigData()
		{
			page = 0;
			current = 0;
			max = 0;
		}
	}
