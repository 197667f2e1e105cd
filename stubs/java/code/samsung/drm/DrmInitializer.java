package code.samsung.drm;

import android.content.Context;

/**
 * Stand-in for the vendor DRM client's start-up call. There is no DRM client here, so it does
 * nothing.
 */
public class DrmInitializer {
	public static void init(Context context) {
	}
}
