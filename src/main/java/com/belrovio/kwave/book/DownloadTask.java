/*
 * Downloads the image files for QCActivity in the background and then starts the activity's image
 * flipper. On the worker thread, runDownloads fetches the config text with fetchContent and parses
 * it into file names plus a trailing base URL. It then empties the external "qc" directory and
 * saves each file with downloadFile, publishing percentages that showProgress writes to
 * progressText. onPreExecute must run first because it is where progressText is looked up.
 * onLoaded then hides the progress text and, if setupFlipper succeeds, also hides the splash and
 * starts auto flipping. Cancellation is polled inside the read loops of both network methods.
 */
package com.belrovio.kwave.book;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belrovio.kwave.book.config.AppConfig;
import com.belrovio.kwave.book.manager.AppUtils;
import com.belrovio.kwave.book.manager.UpdateParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class DownloadTask extends AsyncTask {
    Context context;
    /**
     * Assigned only in onPreExecute, so showProgress and onLoaded depend on the task having
     * started through the normal AsyncTask sequence.
     */
    TextView progressText;
    final QCActivity activity;

    DownloadTask(QCActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Reads the body at AppConfig.qcConfigUrl line by line and joins the lines with no separator,
     * so a body "a\nb" comes back as "ab". Because result is set to "" before anything can throw,
     * a non-200 response, a cancellation or any exception all return "".
     */
    public String fetchContent() {
        String result = null;
        StringBuffer tmp = new StringBuffer();
        String downUrl = "";
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            result = "";
            downUrl = AppConfig.qcConfigUrl;
            conn = (HttpURLConnection) new URL(downUrl).openConnection();
            if (conn != null) {
                conn.setUseCaches(false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                    br = new BufferedReader(isr);
                    while (true) {
                        String tmpStr = br.readLine();
                        if (tmpStr == null) {
                            break;
                        }
                        // Checked after each line, so a cancelled task returns "" rather than the
                        // lines read so far.
                        if (isCancelled()) {
                            br.close();
                            isr.close();
                            conn.disconnect();
                            return result;
                        }
                        tmp.append(tmpStr);
                    }
                    br.close();
                    isr.close();
                    conn.disconnect();
                }
            }
            result = tmp.toString();
            return result;
        } catch (Exception e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Runs on the UI thread after the downloads. When setupFlipper reports success, it hides the
     * progress text and splash, sets right-in and left-out animations, and starts flipping. It
     * also sets autoFlipping, which the QC button and cover handlers check before manual flips.
     * Otherwise only the progress text is hidden.
     */
    protected void onLoaded(String resultString) {
        if (this.activity.setupFlipper()) {
            this.progressText.setVisibility(View.GONE);
            this.activity.splashView.setVisibility(View.GONE);
            this.activity.imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this.activity, R.animator.appear_from_right));
            this.activity.imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.activity, R.animator.disappear_left));
            this.activity.imageFlipper.startFlipping();
            this.activity.autoFlipping = true;
            return;
        }
        this.progressText.setVisibility(View.GONE);
    }

    /**
     * Fetches baseUrl + "/" + fileName and stores it under the same name in the "qc" folder of the
     * app's external files directory. For example, base B and name a.png request B/a.png and write
     * qc/a.png. A non-200 response writes nothing and reports no error to the caller.
     */
    public void downloadFile(String baseUrl, String fileName) {
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        FileOutputStream os = null;
        File saveFile = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + "/" + fileName).openConnection();
            if (conn != null) {
                conn.setUseCaches(false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    byte[] mByte = new byte[4096];
                    // Created here as well so the method works even when runDownloads has not just
                    // prepared the directory.
                    File rDir = new File(this.context.getExternalFilesDir(null), "qc");
                    if (!rDir.exists()) {
                        rDir.mkdirs();
                    }
                    saveFile = new File(rDir.getAbsolutePath() + "/" + fileName);
                    // Refuses names whose canonical path leaves the qc directory, such as
                    // "../x.png"; nothing is written and the connection is closed.
                    if (!isInsideDir(rDir, saveFile)) {
                        conn.disconnect();
                        return;
                    }
                    bis = new BufferedInputStream(conn.getInputStream());
                    os = new FileOutputStream(saveFile);
                    while (true) {
                        int read = bis.read(mByte);
                        if (read == -1) {
                            break;
                        } else if (isCancelled()) {
                            bis.close();
                            os.close();
                            conn.disconnect();
                            saveFile.delete();
                            return;
                        } else {
                            os.write(mByte, 0, read);
                            os.flush();
                            // Each chunk of up to 4096 bytes is flushed and synced to storage
                            // before the next read.
                            os.getFD().sync();
                        }
                    }
                    bis.close();
                    os.close();
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // os is opened only after saveFile is set, so a partially written file is deleted only
            // when writing had actually begun.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
                saveFile.delete();
            }
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Compares canonical paths so that ".." segments and links are resolved first. The trailing
     * separator stops a sibling with a shared prefix from passing: for dir /a/qc, base becomes
     * "/a/qc/" and /a/qcx/f is rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Progress values arrive as {tag, value}, and only the "progress" tag updates the label; for
     * example, {"progress","50"} shows "50%".
     */
    protected void showProgress(String... progress) {
        if (progress[0].equals("progress")) {
            this.progressText.setText(progress[1] + "%");
        }
    }

    /**
     * Runs on the worker thread and always returns null. Downloads run one after another, and a
     * failed file does not stop the rest because downloadFile catches its own errors. An empty or
     * null parse result returns before the directory is touched.
     */
    protected String runDownloads(String... url) {
        try {
            String result = fetchContent();
            ArrayList fileList = new UpdateParser().parseUpdate(this.context, result);
            if (fileList == null || fileList.size() <= 0) {
                return null;
            }
            // The last entry is the base URL, the others are file names
            result = (String) fileList.get(fileList.size() - 1);
            // An existing qc directory is deleted and recreated, so files from an earlier run
            // never mix with this set.
            File rDir = new File(this.context.getExternalFilesDir(null), "qc");
            if (!rDir.exists()) {
                rDir.mkdirs();
            } else if (fileList != null && fileList.size() > 0) {
                AppUtils.deleteRecursive(rDir.getAbsolutePath());
                if (!rDir.exists()) {
                    rDir.mkdirs();
                }
            }
            // Each file's share of 100 is rounded down. With four entries (three files plus the
            // base URL), i is 33 and progress reads 33, 66 and 99, then the final 100 below. With
            // a single entry the divisor is zero, and the resulting exception is caught, so the
            // method returns null with no downloads after the directory was cleared.
            int i = 100 / (fileList.size() - 1);
            for (int cnt = 0; cnt < fileList.size() - 1; cnt++) {
                downloadFile(result, (String) fileList.get(cnt));
                publishProgress(new String[]{"progress", ((cnt + 1) * i) + ""});
            }
            publishProgress(new String[]{"progress", "100"});
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * AsyncTask worker-thread entry point; it forwards the execute arguments to runDownloads.
     */
    protected Object doInBackground(Object[] p1) {
        return runDownloads((String[])p1);
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Runs on the UI thread with runDownloads' return value.
     */
    protected void onPostExecute(Object result) {
        onLoaded((String) result);
    }

    /**
     * Runs on the UI thread before the worker starts; it shows "0%" so progress is visible from
     * the first download.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressText = (TextView) this.activity.findViewById(R.id.progress_text);
        this.progressText.setText("0%");
        this.progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread for each publishProgress call made in runDownloads.
     */
    protected void onProgressUpdate(Object[] p1) {
        showProgress((String[]) p1);
    }
}
