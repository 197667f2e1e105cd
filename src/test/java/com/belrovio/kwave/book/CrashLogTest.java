/*
 * Checks that an uncaught exception reaches a crash log file. A thread that throws is joined, so
 * its uncaught-exception handling has finished. Then every file in the log folder under the
 * external files dir is scanned for a Log_ file holding the exception text, and that text must
 * start with "id:".
 */
package com.belrovio.kwave.book;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.app.CApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
	@Test
	public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CApplication);
		Thread crashed = new Thread(() -> {
			throw new IllegalStateException("boom in the app");
		});
		crashed.start();
		crashed.join();
		String log = "";
		for (File f : new File(app.getExternalFilesDir(null), "log").listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			if (f.getName().startsWith("Log_") && text.contains("IllegalStateException: boom in the app")) {
				log = text;
			}
		}
		assertTrue(log, log.startsWith("id:"));
	}
}
