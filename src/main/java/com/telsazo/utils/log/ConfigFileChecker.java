/*
 * Turns on the logging flag inherited from DebugLog when a config file exists under
 * ViewerPaths.magRootPath; it never turns the flag off.
 */
package com.telsazo.utils.log;

import com.common.util.log.DebugLog;
import com.telsazo.spsviewer.ViewerPaths;

import java.io.File;

public class ConfigFileChecker extends DebugLog
{
	/**
	 * 설정 파일(ms2.2.0.cfg)이 있으면 로그 출력을 켠다.
	 */
	public static void checkConfigFile()
	{
		File cfg = new File(ViewerPaths.magRootPath+"ms2.2.0.cfg");
		if(cfg.exists() && cfg.isFile() == true)
		{
			enabled = true;
		}
	}
}
