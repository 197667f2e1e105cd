package com.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;

import com.common.util.log.DebugLog;

import java.io.InputStream;

/**
 * Bitmap helpers: decoding, wrapping as drawables, the pressed look of a button image and EXIF
 * rotation.
 */
public class BitmapUtil {

	public static Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/** The drawable drawn into a new bitmap of that size. */
	public static Bitmap toBitmap(Drawable drawable, Size size) {
		Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, size.width, size.height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The drawable that a loaded image is shown through. */
	public static Drawable prepare(Bitmap bitmap) {
		return toDrawable(bitmap);
	}

	/** Both drawables stacked, the first underneath. */
	public static Drawable combine(Drawable bottom, Drawable top) {
		return new LayerDrawable(new Drawable[] { bottom, top });
	}

	/** Null when the stream holds no image. */
	public static Bitmap decodeStream(InputStream is) {
		try {
			return BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			DebugLog.logMessage("BitmapUtil", "decodeStream out of memory");
			return null;
		}
	}

	public static Bitmap decodeFile(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			DebugLog.logMessage("BitmapUtil", "decodeFile out of memory " + path);
			return null;
		}
	}

	/** The largest power of two not above ratio, at least 1: 3 gives 2, 4 gives 4. */
	public static int getSampleSize(int ratio) {
		int size = 1;
		while (size * 2 <= ratio) {
			size *= 2;
		}
		return size;
	}

	/** A darkened copy of a button image, shown while it is pressed. */
	public static Bitmap createPressedBitmap(Bitmap bitmap) {
		Bitmap pressed = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pressed);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(Color.argb(96, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return pressed;
	}

	/** The rotation or flip that shows an image with the given EXIF orientation upright. */
	public static Matrix orientationMatrix(int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;
		default:
			break;
		}
		return matrix;
	}

	/** The bitmap drawn through the matrix; the same bitmap when the matrix changes nothing. */
	public static Bitmap transformBitmap(Bitmap bitmap, Matrix matrix) {
		if (bitmap == null || matrix.isIdentity()) {
			return bitmap;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}
}
