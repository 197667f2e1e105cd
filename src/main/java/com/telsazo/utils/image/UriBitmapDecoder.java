/*
 * Decoder plugged into the image loader that routes each image by the scheme of its uri string.
 * msps and msps_t entries are read from sps archives through ImageLoaderHelper, res entries come
 * from app resources, and any other scheme goes to the library's own decoder. Any exception is
 * logged and yields null.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;

import com.common.util.ResourceManager;
import com.common.util.log.DebugLog;
import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.d.book.BookBase;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

class UriBitmapDecoder extends BaseImageDecoder {

	UriBitmapDecoder(boolean is) {
		super(is);
	}

	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) {
		String uri = decodingInfo.getImageUri();
		
		try {
			ImageParams params = ImageLoaderHelper.parseImageUri(uri);
			
			if(params.scheme.equalsIgnoreCase(ImageLoaderHelper.MSPS_PROTOCOL)){
				//msps:idx:url:scale 
				return ImageLoaderHelper.readMspsBitmap(params.cacheKey, params.pageKey, BookBase.getZoom(ViewerPaths.portrait), ImageLoaderHelper.shouldCache(params.pageKey, params.cacheKey));
				
			}else if(params.scheme.equalsIgnoreCase(ImageLoaderHelper.MSPS_TILED_PROTOCOL)){
				//msps_t:idx:url:w:h 
				return ImageLoaderHelper.readMspsBitmap(params.cacheKey, params.pageKey, params.scale, ImageLoaderHelper.shouldCache(params.pageKey, params.cacheKey));
			}else if(params.scheme.equalsIgnoreCase(ImageLoaderHelper.RES_PROTOCOL)){
				//res:imgUri:scale
				if(ViewerActivity.appContext != null){
					Bitmap bt = ResourceManager.loadResourceBitmap(ViewerActivity.appContext, params.cacheKey);
					// Example: a 200x100 resource at scale 0.5 becomes 100x50, and the source is
					// recycled only when createScaledBitmap returned a different bitmap. Without
					// appContext the method falls through to return null.
					if(params.scale != 1){
						int width = Math.round(bt.getWidth() * params.scale);
						int height = Math.round(bt.getHeight() * params.scale);
						Bitmap newBitmap = Bitmap.createScaledBitmap(bt, width, height, true);
						if(newBitmap != bt) {
							bt.recycle();
							bt = newBitmap;
						}
					}
					
					return bt;
				}
				
			}else{
				return super.decode(decodingInfo);
			}
			
		} catch (Exception e) {
			DebugLog.logException("AUILManager", e);
		}
		return null;
	}

}
