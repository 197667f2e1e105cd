package code.samsung.drm;

import android.content.Context;

import java.io.Reader;

/**
 * Stand-in for the vendor DRM and licence client. No licence server can be reached here, so it
 * always refuses: getErrorCode reports a licence refusal and openReader opens nothing.
 */
public class DrmManager {
	/** The licence server's answer for a licence it refuses. */
	public static final int LICENSE_REFUSED = -102;

	public DrmManager(Context context, String deviceId, String userId, String licenseServerUrl,
			String bsVersion, String orderId) {
	}

	public int getErrorCode() {
		return LICENSE_REFUSED;
	}

	public Reader openReader(String path) {
		return null;
	}
}
