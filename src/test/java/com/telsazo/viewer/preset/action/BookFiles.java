/*
 * Sets up a folder book in mode 0 at the given directory and writes each named image there as a
 * blank 40x30 PNG for the presets to load.
 */
package com.telsazo.viewer.preset.action;

import android.graphics.Bitmap;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.d.book.BookBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A loose-file book folder (mode 0) holding the images that the presets name. */
public class BookFiles {
	public static File open(File dir, String... pngs) throws IOException {
		BookBase.mode = 0;
		ViewerPaths.bookPath = dir.getPath();
		for (String name : pngs)
			png(new File(dir, name), 40, 30);
		return dir;
	}

	/**
	 * The stream is closed after compress, and PNG, being lossless, ignores the quality of 100.
	 */
	public static void png(File f, int width, int height) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
