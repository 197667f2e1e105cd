/*
 * Reads, sizes, writes and finds image files for the viewer. readMspsBitmap cuts one image out of
 * a parsed package file by byte offset and length. It picks a sample size from a scale factor or a
 * target size, and decodes to 16-bit color when more than 90 MB of heap is in use. The plain-file
 * methods decode with BitmapFactory, write JPEGs at quality 100 and return the written path, or
 * null on failure. hasFileMatching finds earlier scraps by the parts of their names.
 */
package com.telsazo.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.common.util.BitmapUtil;
import com.common.util.FileUtils;
import com.common.util.Size;
import com.common.util.Utils;
import com.common.util.log.DebugLog;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileInfo;
import com.telsazo.utils.download.MspsFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class ImageUtils extends BitmapUtil{
	/**
	 * idx is a page key into the parsed files; for content.sps, product.sps and common_page.sps, a
	 * missing entry falls back to that shared file.
	 */
	public static Bitmap readMspsBitmap(String srcUrl, String idx, float sampleSize, Size defaultSize) {
		DebugLog.logMessage("ImageUtils", "KDS3393 MSPSReadBitmap url = "+srcUrl + " idx = "+idx);
		Bitmap bitmap = null;
		try {
			Map pageHeaderList =  MspsFileManager.getInstance().parsedFiles;
			MspsFileInfo fileInfo = (MspsFileInfo) pageHeaderList.get(idx);
			if(fileInfo == null) {
				if("content.sps".equals(idx)) {
					fileInfo = MspsFileManager.getInstance().getContentFile();
				}else if("product.sps".equals(idx)) {
					fileInfo = MspsFileManager.getInstance().getProductFile();
				}else if("common_page.sps".equals(idx)) {
					fileInfo = MspsFileManager.getInstance().getPageFile();
				}
			}
			// Any other unknown idx leaves fileInfo null, so this line throws and the catch block
			// returns null.
			DownloadFile fi  = (DownloadFile) fileInfo.entries.get(srcUrl);
			DebugLog.logMessage("ImageUtils", "KDS3393 MSPSReadBitmap fileInfo = "+fi);
			byte[] data = null;
			// A package without this url gives null.
			if(fi == null) {
				return null;
			}
			File file  = new File(fi.path);
			if(file.exists() && file.isFile()) {
				int length = fi.size;
				int offset = fi.offset;
				RandomAccessFile randf = new RandomAccessFile(file,"r");
				data = new byte[length];
				// The entry's bytes start offset bytes into the file and run for size bytes.
				randf.skipBytes(offset);
				randf.read(data);
				DebugLog.logMessage("ImageUtils","KDS3393 MSPSReadBitmap 3 url = "+srcUrl + " data = "+offset+ " : "+length);
				randf.close();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				long usedMemory; 
				// A negative sampleSize with a size means fit into that size; otherwise sampleSize
				// is a scale factor.
				if(sampleSize < 0 && defaultSize != null) { // fit into the given size
					// Reads only the header, so outWidth and outHeight are set without building
					// pixels.
					opts.inJustDecodeBounds =  true;
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);	

					int width  = opts.outWidth;
					int height = opts.outHeight;
					// A zero size, as from Size(0,0), sets no sample size and decodes at full
					// size.
					if(defaultSize.width > 0 && defaultSize.height > 0) { // a target size is given

							float scale = 0; // get scale
							// Example with a 500x500 target: a 2000x1000 image gives scale 4; an
							// 800x1600 one gives 1600/500, cast to 3; a 400x300 one keeps the
							// negative sampleSize.
							if( (width > height) && (width > defaultSize.width) ){
								// if width is bigger compare width
								scale =  width / defaultSize.width;
							}else {
								// otherwise keep the given sample size
								scale = sampleSize;
							}
							
							if( (width <= height) && (height > defaultSize.height)) {
								scale = height / defaultSize.height;
							}
							opts.inSampleSize = getSampleSize((int)scale);
					}
					
					opts.inJustDecodeBounds = false;

				}else { // get scaled size
					// Positive sampleSize is a scale factor: 0.25 passes 4 to getSampleSize.
					opts.inSampleSize = getSampleSize((int)( 1 / sampleSize));
				}
				// Used heap is total minus free; only names ending in jpg, in any case, switch to
				// RGB_565.
				usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

				if((FileUtils.getFileExtension(srcUrl)).equalsIgnoreCase("jpg")) {
					if(usedMemory > 90000000) {	// 90MB
						opts.inPreferredConfig = Bitmap.Config.RGB_565;				// 16-bit colors to save memory
					}
				}
				// decodeByteArray gives null for data it cannot decode, and that null is returned
				// as is.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				if(bitmap != null) {
					DebugLog.logMessage("ImageUtils","KDS3393_MSPSReadBitmap 4 url = "+srcUrl + " size = "+bitmap.getWidth() + ":"+bitmap.getHeight() + " bm = "+bitmap);
				}
			}else {
				// A missing file also returns null, after logging its local path.
				Log.e("ImageUtils", "File not found : url = "+srcUrl + " idx = "+idx + " locatPath = "+fi.path);
			}
		}catch (Exception e){
			Log.e("ImageUtils","Exception : url = "+srcUrl + " idx = "+idx);
			// Lists every parsed page key and its entry keys, so a failed lookup can be traced.
			Iterator it = MspsFileManager.getInstance().parsedFiles.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				Log.e("ImageUtils","PageHeaderInfo key = "+(String)entry.getKey());
				String arr = "   FileInfo key = ";
				Iterator it2 = ((MspsFileInfo)entry.getValue()).entries.entrySet().iterator();
				while(it2.hasNext()) {
					Map.Entry entry2 = (Map.Entry)it2.next();
					arr += ((String)entry2.getKey()) + ",";
				}
				Log.e("ImageUtils",arr);
			}
			ConfigFileChecker.logException("ImageUtils", e);
			return null;
		}
		return bitmap;
	}
	/**
	 * The size of an image file at scale, read from its header alone. Null when the file is not
	 * an image that can be read.
	 */
	public static Size readImageSize(String path, float scale) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Each side is rounded: a 1000x601 image at 0.5 gives 500x301.
		return new Size(Math.round(opts.outWidth * scale), Math.round(opts.outHeight * scale));
	}

	/**
	 * Decodes an image file for the given scale: at 0.25 every fourth pixel is read, and a scale
	 * of 1 or more reads the whole image.
	 */
	public static Bitmap readBitmap(String path, float scale) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = getSampleSize((int) (1 / scale));
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Scales the image file at path to width x height and writes it back there as a JPEG.
	 */
	public static void saveScaledBitmap(String path, int width, int height) {
		Bitmap bitmap = decodeFile(path);
		// A file that does not decode, or a size that is not positive, leaves the file as it was.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		FileOutputStream out = null;
		try {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// The same path is overwritten, so the original image is lost.
			out = new FileOutputStream(path);
			scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			ConfigFileChecker.logException("ImageUtils", e);
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * A file path for a picked image: the file itself for a file uri, otherwise a copy of the
	 * content in the cache folder. Null when it cannot be read.
	 */
	public static String getImageData(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File copy = new File(context.getCacheDir(), "picked_" + Utils.currentTimestamp() + ".jpg");
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which ends the copy.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			ConfigFileChecker.logException("ImageUtils", e);
			return null;
		} finally {
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
		}
		return copy.getPath();
	}

	public static boolean hasFileMatching(String url, int width, int height, int scale) {
		boolean ret = false;
		if(url == null) return false;
		// Negative sizes or scale never match, since name parts that are not parsed stay at -1.
		if(width < 0 || height < 0 || scale < 0) return false;

		File pathName = new File(ViewerPaths.scrapPath);
		File[] list = pathName.listFiles();
		if(list == null) return false;
		for(File file : list) {

			String filename = file.getName();
			// Names split on '_' into name, width, height and scale, with later parts ignored.
			// Example: "cover_300_400_2_x.jpg" matches url "cover" with 300, 400, 2. A url
			// containing '_' can never match, since only the first part is compared.
			StringTokenizer tok = new StringTokenizer(filename, "_");
			int idx = 1;
			int matchingWidth = -1;
			int matchingheight = -1;
			int matchingScale = -1;
			String matchingUrl = null;
			try {
			while(tok.hasMoreElements()) { 
				String value = tok.nextToken(); 
				if(idx == 1) {
					matchingUrl = value;
				}
				else if(idx == 2) {
					matchingWidth = Integer.valueOf(value);
				}
				else if(idx == 3) {
					matchingheight = Integer.valueOf(value);
				}
				else if(idx == 4) {
					matchingScale = Integer.valueOf(value);
					break;
				}
				idx++;
			}
			} catch (NumberFormatException e) {
				continue;
			}

			// Names with fewer than four parts leave a -1 and never match.
			if(matchingUrl != null && matchingWidth >= 0 && matchingheight >= 0 && matchingScale >= 0) {
				if(matchingUrl.equalsIgnoreCase(url) && 
						matchingWidth == width &&
						matchingheight == height &&  
						matchingScale == scale) {
					return true;
				}
			}
		}
		return ret;
	}

	public static String saveBitmapToFile(Bitmap bitmap) {
		String time = Utils.currentTimestamp();
		// snsPath is joined directly, so it must end with a separator.
		String filename = ViewerPaths.snsPath + "sns_"+time+".jpg";
		Log.e("ImageUtils","KDS3393 filename = "+filename);
		try {
			FileOutputStream out = new FileOutputStream(filename);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			ConfigFileChecker.logException("ImageUtils", e);
			filename = null;
		}

		return filename;
	}

	/**
	 * Writes a quality-100 JPEG to dir named title_year_month_page_time.jpg, the name
	 * hasFileMatching reads; returns that path, or null when writing throws.
	 */
	public static String saveScrap(String dir, Bitmap bitmap, String title, int year, int month, int page) {
		// dir is joined directly, so it must end with a separator.
		String filename = dir + title + "_" + year + "_" + month + "_" + page + "_" + Utils.currentTimestamp() + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(filename);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			ConfigFileChecker.logException("ImageUtils", e);
			filename = null;
		}
		return filename;
	}
}
