/*
 * Shares mediaScanner and savedPath with its owner, so savedPath must be set before the connection
 * opens. An empty path disconnects straight away without scanning.
 */
package com.telsazo.theme.preset.share;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Once connected, scans owner.savedPath, then disconnects when that scan completes.
 */
class MediaScanListener
		implements
			MediaScannerConnection.MediaScannerConnectionClient
{
	final FunctionButtonView owner;

	MediaScanListener(FunctionButtonView functionbuttonview)
	{
		owner = functionbuttonview;
	}

	@Override
	public void onMediaScannerConnected()
	{
		if (!TextUtils.isEmpty(owner.savedPath))
		{
			owner.mediaScanner.scanFile(owner.savedPath, null);
		}
		else
		{
			owner.mediaScanner.disconnect();
		}
	}

	@Override
	public void onScanCompleted(String s, Uri uri)
	{
		owner.mediaScanner.disconnect();
	}

}
