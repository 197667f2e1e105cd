/*
 * Asks a remote app-check service about this app from a background thread and stores the service's
 * result code on the owning toolbar. run builds a GET query from the package name, app version,
 * device model, network operator code and SDK level, and streams the XML reply through a pull
 * parser. It then posts a VersionCheckCallback to the owner's handler, so the result is delivered
 * on the handler's thread. The owner's versionCode is the shared state, and it stays -1 unless a
 * matching appId comes before a resultCode in the reply.
 */
package com.telsazo.theme;

import android.os.Build;

import com.common.util.KeyboardUtil;
import com.common.util.Utils;
import com.telsazo.utils.log.ConfigFileChecker;

import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class AppVersionChecker implements Runnable {
	final ViewerToolbarTheme owner;

	AppVersionChecker(ViewerToolbarTheme owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Set only when an appId element matches this package, ignoring case; a resultCode that
		// appears before such an appId is skipped.
		boolean isCurrentAppOK = false;
		HttpClient client = new DefaultHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append("https://hub.samsungapps.com/product/appCheck.as?appInfo=");
		sb.append(owner.getContext().getPackageName());
		sb.append("@" + KeyboardUtil.getAppVersion(owner.getContext()));

		String deviceModelStr = Build.MODEL;
		sb.append("&deviceId=" + deviceModelStr);

		String mccmnc = KeyboardUtil.getNetworkOperator(owner.getContext());
		// The operator string is split into its first three characters and the rest, so "31026"
		// gives mcc=310 and mnc=26; with no operator, only a fixed mcc is sent and mnc is left
		// out.
		if (mccmnc != null && mccmnc.length() > 0) {
			sb.append("&mcc=" + mccmnc.substring(0, 3));
			sb.append("&mnc=" + mccmnc.substring(3, mccmnc.length()));
		} else {
			sb.append("&mcc=450");
		}
		sb.append("&csc=kor");
		sb.append("&openApi=" + Build.VERSION.SDK_INT);
		sb.append("&pd=");
		try {
			HttpGet request = new HttpGet(sb.toString());
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(entity.getContent()));
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String elementName = parser.getName();
					if (elementName != null && elementName.equals("appId")) {
						String appId = parser.nextText();
						if (appId.equalsIgnoreCase(owner.getContext().getPackageName())) {
							isCurrentAppOK = true;
						}
					} else if (elementName != null && elementName.equals("resultCode")) {
						if (isCurrentAppOK) {
							String resultCode = parser.nextText();
							// A non-numeric code becomes -1, the same value as no answer.
							owner.versionCode = Utils.parseIntOr(resultCode, -1);
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			// Network and parse failures are logged and swallowed, so the callback below still
			// runs with versionCode unchanged.
			ConfigFileChecker.logException("SToolbar", e);
		} finally {
			// Releases the client's connections after both success and failure.
			client.getConnectionManager().shutdown();
		}
		owner.handler.post(new VersionCheckCallback(this));
	}
}
