/*
 * Background thread that fetches a URL, parses the JSON reply and reports an outcome code plus a
 * map of fields to an UpdateListener. run downloads the body, looks under "result" for a "success"
 * or "error" object and copies the keys listed in AppConfig into the result map. It then posts the
 * outcome code to its UpdateHandler, which calls the listener on the thread that handler is bound
 * to. Codes are 4040 for success, 4041 for an error reply, and 4042 for a non-200 status or any
 * exception.
 */
package com.belrovio.kwave.book.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belrovio.kwave.book.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AppUpdater extends Thread {
    HttpURLConnection connection = null;
    InputStream inputStream = null;
    ByteArrayOutputStream buffer = null;
    HashMap result = new HashMap();
    /**
     * Starts at the failure code 4042, so a run that ends with a non-200 status and never sets the
     * code is reported as failure.
     */
    int resultCode = 4042;
    private Context context;
    UpdateListener listener;
    private String url;

    /**
     * Created during construction, so it binds to the constructing thread's looper, and that
     * thread must have one.
     */
    public Handler handler = new UpdateHandler(this);

    public AppUpdater(Context ctx, UpdateListener listener, String url) {
        context = ctx;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        Log.i("test", "[AppUpdater] mUrl = " + url);

        try {
            // Empties the map left by an earlier run so stale fields are not reported.
            if(this.result != null && this.result.isEmpty() == false) {
                this.result.clear();
            }

            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();

            connection.setUseCaches(false);
            // Both connecting and reading give up after 6 seconds; a timeout throws and ends as
            // code 4042.
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.connect();

            int responseCode = connection.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK) {
                //success
                inputStream = connection.getInputStream();
                buffer = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int buffLength = 0;

                // Reads in 1 KB chunks until read returns -1 at the end of the stream.
                while((buffLength = inputStream.read(buff, 0, buff.length)) != -1) {
                    buffer.write(buff, 0, buffLength);
                }

                byte[] dg = buffer.toByteArray();
                // Decodes the bytes with the platform default charset.
                String result = new String(dg);
                JSONObject jsonObject = new JSONObject(result);
                JSONObject resObj = null;

                if(jsonObject != null) {
                    resObj = (JSONObject) jsonObject.get("result");

                    if(resObj != null) {
                        boolean success = false;

                        // Stops at the first key that is "success" or "error"; if neither is
                        // found, success stays false and the lookup of "error" below throws, which
                        // lands in the catch.
                        for (Iterator iterator = resObj.keys(); iterator.hasNext(); ) {
                            String key = iterator.next().toString();

                            if (key.equals("success")) {
                                success = true;
                                this.resultCode = 4040;
                                break;
                            } else if (key.equals("error")) {
                                success = false;
                                this.resultCode = 4041;
                                break;
                            }
                        }

                        JSONObject resultDetail = (JSONObject) resObj.get(success ? "success" : "error");

                        if(resultDetail != null) {
                            if(success) {
                                for(int i=0; i<AppConfig.successKeys.length; i++) {
                                    // Each listed key must exist and hold a string; a missing key
                                    // or another type throws, and the whole result becomes 4042
                                    // with an empty map.
                                    this.result.put(AppConfig.successKeys[i], (String)resultDetail.get(AppConfig.successKeys[i]));
                                }
                            } else {
                                for(int i=0; i<AppConfig.errorKeys.length; i++) {
                                    this.result.put(AppConfig.errorKeys[i], (String)resultDetail.get(AppConfig.errorKeys[i]));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, whether network, JSON or cast, resets to code 4042 with an empty map.
            ex.printStackTrace();
            this.resultCode = 4042;
            this.result.clear();
        } finally {
            try {
                if(buffer != null) {
                    buffer.close();
                }

                if(inputStream != null) {
                    inputStream.close();
                }

                if(connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Sent in the inner finally so the listener is told even if closing a stream
                // fails; the message's what is the result code, which UpdateHandler checks against
                // resultCode.
                handler.sendEmptyMessage(this.resultCode);
            }
        }
    }
}
