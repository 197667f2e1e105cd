package com.telsazo.utils.image;

/**
 * Plain holder for one load request's page key, scheme, scale, cache key and size.
 */
public class ImageParams {
	String pageKey = null;
	String scheme = null;
	float scale = 1.0f;
	String cacheKey = null;
	int width;
	int height;
}
