/*
 * Downloads one book in the background. doInBackground hands a String array to downloadBook, which
 * creates the book folder, writes info.txt, fetches one standalone file, then loads an MSLS
 * sequence and fetches each page as a byte range. The arguments are, in order, the folder name,
 * info text, file name, its URL and the MSLS config argument. Page text reaches the dialog through
 * ProgressHandler and byte progress through publishProgress, and a user cancel arrives via
 * CancelListener. onPostExecute and onCancelled report to MainActivity at most once, guarded by
 * saNotified.
 */
package com.belrovio.kwave.book.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.download.MslsManager;
import com.belrovio.kwave.book.MainActivity;
import com.belrovio.kwave.book.config.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BookDownloader extends AsyncTask {
	String apkFileName = "koriia.apk";
	String message = "";
	String messagePrefix = "";
	String bmpsName = "";
	String spsName = "";
	boolean bmpsDownloaded = false;
	boolean saNotified = false;

	public ProgressDialog progressDialog;
	public Context context;
	Long startTime;

	boolean ready = false;
	boolean finished = false;
	boolean closed = false;
	boolean bmpsOpen = false;
	boolean errored = false;
	boolean showDialog = false;

	HttpURLConnection bmpsConn = null;
	InputStream bmpsInStream = null;
	FileOutputStream bmpsOutStream = null;

	MspsFileManager frfm = null;
	MslsManager mslsManager = null;
	FileOutputStream outputStream = null;
	InputStream inputStream = null;

	String bmpsFilePath = "";
	String bsvrFilePath = "";

	Handler handlingProgress = new ProgressHandler(this);

	public BookDownloader(Context pcontext, String pmessage, boolean pshowDialog) {
		context = pcontext;
		messagePrefix = pmessage;
		ready = false;
		finished = false;
		saNotified = false;
		showDialog = pshowDialog;
	}

	protected String downloadBook(String... args) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running for the whole download and is released in the
		// finally block on every path, including cancel returns.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wl.acquire();

		try {
			String savePath = "";
			startTime = System.currentTimeMillis();

			savePath = AppConfig.getMagazineDir(context);
			bmpsName = args[0];

			File downloadPathFile = new File(savePath + "/" + args[0]);
			// The canonical-path check rejects a folder name, such as one with .., that resolves
			// outside the magazine directory.
			if (!isInsideDir(new File(savePath + "/"), downloadPathFile))
				throw new IOException("Invalid book path: " + args[0]);
			if (!downloadPathFile.exists())
				downloadPathFile.mkdirs();
			File bookInfoFile = new File(downloadPathFile + "/info.txt");
			bmpsFilePath = bookInfoFile.getAbsolutePath();
			if (!bookInfoFile.exists())
				AppUtils.writeFileIfAbsent(args[0], args[1], downloadPathFile.getAbsolutePath(), "info.txt");

			// Download the file named in args[2] from the URL in args[3]
			if( args[2].trim().length() > 0 && args[3].trim().length() > 0 ) {
				File apkBinaryFile = new File(downloadPathFile + "/"+args[2]);
				if (!isInsideDir(downloadPathFile, apkBinaryFile))
					throw new IOException("Invalid file name: " + args[2]);
				bsvrFilePath = apkBinaryFile.getAbsolutePath();
				// The file is fetched again only when it is missing, empty or unreadable.
				if(!apkBinaryFile.exists() || apkBinaryFile.length() <= 0 || !apkBinaryFile.canRead()) {
					bmpsOutStream = new FileOutputStream(apkBinaryFile);
					bmpsConn = (HttpURLConnection)new URL(args[3]).openConnection();
				    // A timeout of zero means connecting and reading wait indefinitely.
				    bmpsConn.setConnectTimeout(0);
				    bmpsConn.setReadTimeout(0);
				    bmpsConn.connect();
				    
				    bmpsInStream = new BufferedInputStream(bmpsConn.getInputStream());
				    byte data[] = new byte[4096];
				    int count = 0;
				    while ((count = bmpsInStream.read(data)) != -1) {
				        // On cancel, the partial file and info.txt are both removed before
				        // returning, so no half-written book remains to be listed.
				        if (isCancelled()) {
				        	if( apkBinaryFile.exists() )
				        		apkBinaryFile.delete();
				        	if( bookInfoFile.exists() )
				        		bookInfoFile.delete();
							return null;
			            }
				        bmpsOutStream.write(data, 0, count);
				        bmpsOutStream.flush();
				        // Each chunk is flushed and synced to disk, so the file holds every byte
				        // received so far.
				        bmpsOutStream.getFD().sync();
				    }
				}
			}

			// parse MSLS config
			spsName = args[4];
			// Pages load only when args[4] is non-blank and a dialog is shown; otherwise the task
			// ends after the standalone file.
			if (args[4].trim().length() > 0 && showDialog)
			{
				mslsManager = new MslsManager();
				ViewerPaths.bookPath = downloadPathFile.getAbsolutePath();
				File configFile = new File(downloadPathFile
						.getAbsoluteFile() + "/msls.cfg");
				mslsManager.loadConfig(context, args[4], true, 1);

				int maximum = mslsManager.sequence.size();
				// The page count stored here is the threshold that AppUtils.listBookNames and
				// listBookDirs read for storage type 1.
				AppUtils.putPreference(context, "totalbooksize"+bmpsName, ""+maximum);

				if (showDialog)
				for (int i = 0; i < mslsManager.sequence.size(); i++) {
					DownloadFile bmps = (DownloadFile) mslsManager.sequence.get(i);
					File f = new File(bmps.path);
					// A page is fetched when its file is missing or shorter than its size, unless
					// the entry is marked to skip.
					if ((!f.exists()) || (f.length() < bmps.size))
					{
						if ((bmps.skipDownload == true))
							continue;
						
						String msg = messagePrefix;
						msg += " (" + (i+1) + "/" + maximum + " pages" + ")";
						Message mes = new Message();
						mes.what = 100;
						mes.obj = msg;
						// Message 100 carries the page text to ProgressHandler, which updates the
						// dialog on the handler's thread instead of this background thread.
						handlingProgress.sendMessage(mes);
						String SVR = bmps.url;
						
						URL bookURL = new URL(SVR);

						HttpURLConnection c = (HttpURLConnection) bookURL
								.openConnection();
						c.setRequestMethod("GET");
						c.setDoOutput(false);
						// Requests only this page's slice; offset 1000 and size 500 ask for
						// bytes=1000-1499.
						c.setRequestProperty("Range",
								"bytes="
										+ String.valueOf(bmps.offset)
										+ "-"
										+ String.valueOf(bmps.offset + bmps.size - 1));
						c.connect();

						// download the file also create the neccesary
						// dir
						File nfile = new File(bmps.path);
						if (f.getParent() != null) {
							File pDir = new File(f.getParent());
							if (!pDir.exists()) {
								pDir.mkdirs();
							}
						}
						outputStream = new FileOutputStream(f);
						inputStream = c.getInputStream();

						byte[] buffer = new byte[4000];
						int len1 = 0;
						int bytesRead = 0;
						int progress = 2;
						while ((len1 = inputStream.read(buffer)) > 0) {

							if (isCancelled()) {
								return null;
							}

							outputStream.write(buffer, 0, len1);
							bytesRead += len1;
							// Dividing by size+1 avoids division by zero for an empty entry.
							// Progress is sent only after rising at least 2 points: with size
							// 10000, a first read of 4000 bytes sends 39, and nothing more is sent
							// until 41.
							int percent = bytesRead*100 / (bmps.size+1);
							if (percent >= progress) {
								publishProgress(new String[]{"progress", ""+percent});
								progress = percent+2;
								if( progress > 100 )
									progress = 100;
							}
						}
						outputStream.flush();
						outputStream.close();
						outputStream = null;
						inputStream.close();
						inputStream = null;
						c.disconnect();
					} // end if
				} // end for

			}
		} catch (Exception ex) {
			// Any failure marks the task errored and cancels it, so onCancelled deletes info.txt
			// and the standalone file.
			ex.printStackTrace();
			errored = true;
			cancel(true);
		} finally {
			try {
				// Streams, the connection and the MSLS manager are closed or reset here whether
				// the run finished, failed or returned on cancel.
				if (!closed) {
					if (bmpsInStream != null)
						bmpsInStream.close();
					if (bmpsOutStream != null)
						bmpsOutStream.close();
					if (bmpsConn != null)
						bmpsConn.disconnect();
					if (frfm != null)
						frfm.clear();
					if (mslsManager != null)
						mslsManager.reset();
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			wl.release();
		}

		return null;
	}

	/**
	 * Appending the separator before the prefix test keeps a sibling such as books2 from passing
	 * as inside books.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	protected void notifyFinished(String mes) {
		// Shares the once-only flag with onCancelled; the cast needs a MainActivity context when
		// showDialog is set.
		if (!saNotified) {
			saNotified = true;
			if (showDialog)
				((MainActivity) context).onDownloadFinished(true, bmpsName);
		}

		if (showDialog) {
			progressDialog.dismiss();
		}
	}

	protected void updateProgress(String... progress) {
		try {
			if (progress[0].equals("progress")) {
				progressDialog.setProgress(Integer.parseInt(progress[1]));
			} else if (progress[0].equals("message")) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadBook((String[]) params);
	}

	@Override
	protected void onCancelled() {
		// Files are deleted here only after an error; pages already fetched before a user cancel
		// stay in place.
		if (errored) { // remove partial downloads if is cancelled
			File bsvrFile = new File(bsvrFilePath);
			if (bsvrFile.exists())
				bsvrFile.delete();
			File bmpsFile = new File(bmpsFilePath);
			if (bmpsFile.exists())
				bmpsFile.delete();
		}

		// Failure is reported whatever showDialog is, so the context must be a MainActivity.
		if (!saNotified) {
			saNotified = true;
			((MainActivity) context).onDownloadFinished(false, bmpsName);
		}

		if (showDialog)
			progressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(Object mes) {
		notifyFinished((String) mes);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is always built because updateProgress uses it without checking showDialog,
		// but it is shown only when showDialog is set.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(messagePrefix);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog, for example with the back key, cancels the task through
		// CancelListener.
		progressDialog.setOnCancelListener(new CancelListener(this));
		if (showDialog)
			progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		updateProgress((String[]) progress);
	}
}
