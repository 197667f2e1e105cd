/*
 * Decodes images for a Universal Image Loader setup that reads three string uri forms: msps
 * entries stored at an offset inside downloaded sps archives, msps_t tiles of the same archives,
 * and res resources with a scale. The build methods produce these strings, parseImageUri splits
 * them back, and UriBitmapDecoder uses the parts to call readMspsBitmap or load a resource. The
 * loader configuration and display options are built on first request and then shared, and the
 * display methods chain listeners that set or blend view backgrounds.
 */
package com.telsazo.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;

import com.common.util.BitmapUtil;
import com.common.util.FileUtils;
import com.common.util.log.DebugLog;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileInfo;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.d.book.BookBase;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ImageLoaderHelper {
	private static ImageLoaderConfiguration imageLoader = null;
	private static DisplayImageOptions defaultOptions = null;
	
	/**
	 * Finds the MspsFileInfo for idx, then the DownloadFile entry for url inside it, and decodes
	 * that entry's size bytes read from its offset in the archive at file.path. It returns null
	 * when the entry is missing, the archive file is absent, decoding fails or anything throws.
	 */
	public static Bitmap readMspsBitmap(String url, String idx, float scale, boolean cache) {
		DebugLog.logMessage("AUILManager", "DEV0427 auil MSPSReadBitmap url = " + url + " idx = " + idx);
		
		try {
			// 1. 해당 파일 배열을 체크한다. 
			MspsFileInfo info = (MspsFileInfo) MspsFileManager.getInstance().parsedFiles.get(idx);
			// Only the three fixed sps names have a getter to fall back on; any other unparsed idx
			// leaves info null, so the entries lookup below throws and the catch block takes over.
			if(info == null) {
				if(ImageLoaderHelper.CONTENT_ITEM.equals(idx)){
					info = MspsFileManager.getInstance().getContentFile();
				}else if(ImageLoaderHelper.PRODUCT_ITEM.equals(idx)){
					info = MspsFileManager.getInstance().getProductFile();
				}else if(ImageLoaderHelper.COMMON_PAGE_ITEM.equals(idx)){
					info = MspsFileManager.getInstance().getPageFile();
				}
			}
			
			// 2. 이미지 파일 찾기
			DownloadFile file = (DownloadFile) info.entries.get(url);
			DebugLog.logMessage("AUILManager", "DEV0427 auil MSPSReadBitmap fileInfo = " + file);
			
			if(file == null) {
				return null;
			} else {
				File imgFile = new File(file.path);
				// 3. sps 파일이 존재하는지 알아보고 있다면 sps 파일로 부터 해당 이미지 추출
				if (imgFile.exists() && imgFile.isFile()){
					BitmapFactory.Options options;
					int dataSize = file.size;
					int offset = file.offset;
					
					// 4. 아래는~ 추출에 사용할 메소드들...
					RandomAccessFile rndFile = new RandomAccessFile(imgFile, "r");
					byte[] data = new byte[dataSize];
					
					rndFile.skipBytes(offset);
					rndFile.read(data);
					
					DebugLog.logMessage("AUILManager", "DEV0427 auil MSPSReadBitmap 3 url = " + url + " data = " + offset + " : " + dataSize);
					rndFile.close();
					options = new BitmapFactory.Options();
					// Example: scale 0.5 gives 1/0.5 = 2, and scale 0.3 gives 3.33, truncated to
					// 3, before BitmapUtil.getSampleSize turns the value into inSampleSize.
					int is = BitmapUtil.getSampleSize((int) (1.0f / scale));
					options.inSampleSize = is;
					
					// With cache true the bitmap always decodes as RGB_565. With cache false only
					// jpg files do, and only while heap in use (total minus free) is above the
					// fixed byte threshold; otherwise the default config applies.
					if(cache == false) {
						long total = Runtime.getRuntime().totalMemory();
						long free = Runtime.getRuntime().freeMemory();
						long used = total - free;
						String fileExt = com.common.util.FileUtils.getFileExtension(url);
						if(fileExt.equalsIgnoreCase("jpg") == true){
							if(used > 90000000){
								options.inPreferredConfig = Bitmap.Config.RGB_565;
							}
						}
					} else {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
					}
					
					
					// decodeByteArray returns null for data it cannot decode, and that null goes
					// back to the caller.
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					if (bm != null){
						DebugLog.logMessage("AUILManager", "DEV0427 auil MSPSReadBitmap 4 url = "+url+" size = "+bm.getWidth()+":"+bm.getHeight() + " bm = " + bm);
					}
					return bm;
				}else{
					Log.e("AUILManager", "File not found : url = "+url+" idx = "+idx + " locatPath = "+file.path);
				}
			}
		}catch (Exception e) {
			// Logs the key of every parsed archive along with each archive's entry keys, showing
			// what url and idx could have matched.
			Log.e("AUILManager", "Exception : url = "+url+" idx = "+idx);
			
			Set set = MspsFileManager.getInstance().parsedFiles.entrySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
			    Map.Entry me = (Map.Entry) iterator.next();
			    Log.e("AUILManager", "PageHeaderInfo key = "+(String)me.getKey());
			    Set set2 = ((MspsFileInfo)me.getValue()).entries.entrySet();
			    Iterator iterator2 = set2.iterator();
			    String keys = "   FileInfo key = ";
			    while (iterator2.hasNext()) {
				    Map.Entry me2 = (Map.Entry) iterator2.next();
				    keys += (String)me2.getKey() + ",";
			    }
			    Log.e("AUILManager", keys);
			}
			ConfigFileChecker.logException("AUILManager", e);
		}
		return null;
	}
	
	/**
	 * Created at class load and plugged into the configuration by getImageLoader; false turns off
	 * the base decoder's own logging.
	 */
	public static BaseImageDecoder imageDecoder = new UriBitmapDecoder(false);

	/**
	 * Memory caching is on and disk caching off, a transparent drawable shows while loading or for
	 * an empty uri, and the view is reset before each load.
	 */
	public static DisplayImageOptions defaultOptions()
	{
		if(defaultOptions == null)
		{
			defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(false)
			.resetViewBeforeLoading(true)
			.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT))
			.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT))
			.build();
		}
		return defaultOptions;
	}
	
	public static ImageLoaderConfiguration getImageLoader(Context context)
	{
		if(imageLoader == null)
		{
			// Built once. LIFO loads the most recently requested image first, and all decoding
			// goes through UriBitmapDecoder (held as imageDecoder).
			imageLoader = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDecoder(imageDecoder)
				.defaultDisplayImageOptions(defaultOptions())
				.build();	
		}
		return imageLoader;
	}
	
	static final String MSPS_PROTOCOL = "msps";
	static final String MSPS_TILED_PROTOCOL = "msps_t";
	static final String RES_PROTOCOL = "res";
	/**
	 * These archive names have their own getter fallback in readMspsBitmap, and content.sps also
	 * turns caching off in shouldCache.
	 */
	private static final String CONTENT_ITEM = "content.sps";
	private static final String PRODUCT_ITEM = "product.sps";
	private static final String COMMON_PAGE_ITEM = "common_page.sps";

	/**
	 * Splits on ':', and params.scheme gets the scheme. For example,
	 * "msps:content.sps:img/a.jpg:0.5" gives pageKey content.sps, cacheKey img/a.jpg and scale
	 * 0.5. A url containing ':' shifts the fields, and fewer parts than the form expects throws.
	 * An unknown scheme such as "file" sets only params.scheme.
	 */
	public static ImageParams parseImageUri(String uri){

		ImageParams params = new ImageParams();
		
		String[] parts = uri.split(":");

		
		params.scheme =  parts[0];
		if(params.scheme.equals(MSPS_PROTOCOL)){
			//msps:idx:url:scale 
			params.pageKey =  parts[1];
			params.cacheKey =  parts[2];
			params.scale = Float.parseFloat(parts[3]);
		}else if(params.scheme.equals(MSPS_TILED_PROTOCOL)){
			//msps_t:idx:url:w:h 
			params.pageKey =  parts[1];
			params.cacheKey =  parts[2];
			params.width = Integer.parseInt(parts[3]);
			params.height = Integer.parseInt(parts[4]);
		}else if(params.scheme.equals(RES_PROTOCOL)){
			//res:url:scale
			params.cacheKey =  parts[1];
			params.scale = Float.parseFloat(parts[2]);
		}
		
		
		return params;
	}
	
	/**
	 * Float formatting adds a decimal part, so buildResUri("bg.png", 1.0f) gives "res:bg.png:1.0",
	 * which parseImageUri turns back into scale 1.0.
	 */
	public static String buildResUri(String url, float scale){
		final String uri = RES_PROTOCOL + ":" + url + ":" + scale;
		return uri;
	}
	
	/**
	 * BookBase.mode 0 gives a plain file uri, which UriBitmapDecoder hands to the library's own
	 * decoder. Any other mode gives msps, e.g. ("content.sps", "img/a.jpg", 0.5f) becomes
	 * "msps:content.sps:img/a.jpg:0.5".
	 */
	public static String buildFileUri(String section, String url, float scale){
		String uri = null;
		
		if (BookBase.mode == 0) {
			uri = "file://" + url;
		} else {
			uri = MSPS_PROTOCOL + ":" + section + ":" + url + ":" + scale;
		}
		
		
		return uri;
	}
	
	/**
	 * Example: ("content.sps", "img/a.jpg", 256, 256) gives
	 * "msps_t:content.sps:img/a.jpg:256:256".
	 */
	public static String buildTiledUri(String section, String url, int width, int height){
		final String uri = MSPS_TILED_PROTOCOL + ":" + section + ":" + url + ":" + String.valueOf(width) + ":" + String.valueOf(height);
		return uri;
	}
	
	public static void displayImage(View view, String url){
		
		final String compImageUri = ImageLoaderHelper.buildResUri(url, 1.0f);
		
		ImageLoader.getInstance().loadImage(compImageUri, ImageLoaderHelper.defaultOptions(), new BackgroundSetListener(view));
		
	}
	
	
	/**
	 * Loads the res image for url first; BackgroundChainListener then loads orgUrl the same way,
	 * and BackgroundBlendListener sets both combined as the background, so nothing is set until
	 * both loads finish.
	 */
	public static void displayImageWithFallback(View view, String url, String orgUrl){
		
		final String resImageUri = ImageLoaderHelper.buildResUri(url, 1.0f);
		
		ImageLoader.getInstance().loadImage(resImageUri, ImageLoaderHelper.defaultOptions(), new BackgroundChainListener(orgUrl, view));
	}
	
	/**
	 * Returns false for content.sps, compared ignoring case, and for jpg urls while heap in use is
	 * above the fixed byte threshold, and true otherwise; product.sps with a png url, for example,
	 * is always true. The section must not be null.
	 */
	static boolean shouldCache(String section, String url) {
		boolean result = true;
		if (section.equalsIgnoreCase(CONTENT_ITEM)) {
			return false;
		}
		
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		long used = total - free;
		String fileExt = com.common.util.FileUtils.getFileExtension(url);
		if(fileExt.equalsIgnoreCase("jpg") == true){
			if(used > 94371840){
				result = false;
			}
		}
		
		return result;
	}

}
