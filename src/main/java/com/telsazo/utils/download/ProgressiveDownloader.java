/*
 * Downloads one DownloadFile's byte range over HTTP into its local path, appending to any bytes
 * already there so that an interrupted download resumes. A ProgressListener hears about the start,
 * each chunk and the end, and can stop the transfer by returning false. Free space for the entry's
 * full size is checked first, and failures are reported through the boolean result and
 * ViewerErrorState.
 */
package com.telsazo.utils.download;

import android.content.Context;
import android.util.Log;

import com.common.util.log.DebugLog;
import com.telsazo.utils.ViewerErrorState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class ProgressiveDownloader {
	private static ProgressiveDownloader instance = null;
	private ProgressiveDownloader (){
	}
	
	/**
	 * The single instance is created on the first call.
	 */
	public static ProgressiveDownloader getInstance() {
		if(instance == null){
			instance = new ProgressiveDownloader();
		}
		return instance;
	}
	
    /**
     * Downloads one entry's byte range to path, continuing after any bytes already on disk.
     * Returns false on abort or error, and also when the space check for the full size fails
     * (-3004).
     */
    public boolean download(Context context, DownloadFile downloadSPS, ProgressListener listener) {
		boolean result = true;
		FileOutputStream writer = null;
		InputStream reader = null;
		
    	// The check uses the entry's full size, even when part of the file is already on disk.
    	if(MSPSBackGroundDownloadManager.hasSpaceFor(downloadSPS.size)) {
			try {
				File localFile = new File(downloadSPS.path);
				// 다운로드 시작
				if(listener != null) {
					listener.onProgress(downloadSPS.fileName, 0, 0);
				}
				
		        URL url = new URL(downloadSPS.url);
		        Log.e("ProgressiveManager", "DEV2718_TEST_Target 0 downloadSPS = " + downloadSPS.fileName);
		        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
		        urlConnection.setRequestMethod("GET");
		        urlConnection.setConnectTimeout(1000 * 60);
		        urlConnection.setReadTimeout(1000 * 15);
		        urlConnection.setDoOutput(false);
		        
				// 로컬 파일의 사이즈를 구해서, 다음에 받을 offset 계산넣도록 한다.
				long offset = 0;
				// Resumes from the local length. With offset 100, size 500 and 200 bytes on disk,
				// the header is "bytes=300-599".
				if(localFile.exists()) {
					offset = localFile.length();
				}
				
				StringBuilder rangeValue = new StringBuilder();
				rangeValue.append("bytes=");
				rangeValue.append(String.valueOf(downloadSPS.offset + offset));
				rangeValue.append("-");
				rangeValue.append(String.valueOf(downloadSPS.offset + downloadSPS.size - 1));
				
				urlConnection.setRequestProperty("Range", rangeValue.toString());
		        urlConnection.connect();

		        if(localFile.getParent()!=null)
		        {
		        	File file = new File(localFile.getParent());
		        	if(!file.exists())
		        	{
		        		file.mkdirs();
		        	}
		        }
		        
                // Appends when resuming; otherwise any existing file is truncated.
                writer = new FileOutputStream(localFile, offset > 0);
                reader = urlConnection.getInputStream();
                
                byte[] buf = new byte[2048];
                int readLen = -1;

                long loadedLen = 0;
                long totalLen  = downloadSPS.size;

                // The resumed bytes are reported first, so progress does not restart from zero.
                if(offset > 0) {
                	loadedLen += offset;
                	if(listener != null) {
                		listener.onProgress(downloadSPS.fileName, loadedLen, totalLen);
                	}
                }

				Log.e("ProgressiveManager", "DEV2718_TEST_Target 3 downloadSPS = " + downloadSPS.fileName + " offset = " + offset);

                // Bytes are counted only when a listener is present. An abort leaves what was
                // written on disk, so the next call resumes there; the chunk that triggered the
                // abort is not written.
                while ( (readLen = reader.read(buf))  > 0) {
                	if(listener != null){
                    	loadedLen += readLen;
						if (!listener.onProgress(downloadSPS.fileName, loadedLen, totalLen)) {
							result = false;
							if (writer != null) {
								writer.flush();
								writer.close();
							}
							if (reader != null) {
								reader.close();
							}
							writer = null;
							reader = null;
							// 중단했으면 메소드를 빠져나온다.
							return result;
						}
                    }
                    
					writer.write(buf, 0, readLen);
                }
                
                // 다운로드 완료
                if(listener != null) {
                	// Reports the full size as done, whatever number of bytes actually arrived.
                	listener.onProgress(downloadSPS.fileName, totalLen, totalLen);
                }
			} catch (MalformedURLException e) {
				DebugLog.logException("ProgressiveManager", e);
	    		result = false;
			} catch (Exception e) {
				// HttpURLConnection throws FileNotFoundException when reading the body of a 404
				// response; that case and an unknown host both set -3001.
				if(e instanceof UnknownHostException||e instanceof FileNotFoundException) {
					ViewerErrorState.viewerErrorCode = -3001;
				} else if(e instanceof SocketTimeoutException) {
					// 타임아웃은 별도 처리하지 않는다.
				}

				DebugLog.logException("ProgressiveManager", e);
				result = false;
				
			} finally {

				// Also runs after an abort, when both streams are already null; a failure to close
				// still makes the result false.
				try {
					if (writer != null){
						writer.flush();
						writer.close();
					}
					if(reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					DebugLog.logException("ProgressiveManager", e);
		    		result = false;
				}

				writer = null;
				reader = null;			
			}
    	} else {
    		result = false;
    		ViewerErrorState.viewerErrorCode = -3004;
    	}
        return result;
    }
}
