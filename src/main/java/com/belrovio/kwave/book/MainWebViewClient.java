/*
 * Drives MainActivity's state from WebView page events: it toggles the progress bar, picks online
 * or offline mode when the startup page finishes, and routes navigation. onReceivedError and
 * shouldOverrideUrlLoading set or clear activity.receivedError. onPageFinished reads that flag
 * together with errorReloadStep and isOnline() to call loadOnlineMode or loadOfflineMode while
 * startupLoading is set. Mail links leave the WebView through an intent, and other navigation is
 * blocked and passed to handleOffline when the device is offline or an error is pending.
 */
package com.belrovio.kwave.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovio.kwave.book.config.AppConfig;

class MainWebViewClient extends WebViewClient {
    final MainActivity activity;

    MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Every step runs inside one try, so an exception is printed and also skips hiding the
     * progress bar.
     */
    public void onPageFinished(WebView webView, String url) {
        try {
            String str = "Koriia";
            String str2 = "Koriia - MainActivity onPageFinished";
            Log.d(str, str2);
            String str3 = AppConfig.host;
            // Fires onServicePageLoaded only for service-host pages after startup loading has
            // ended and while pageReadyHandled is still false.
            if (url.indexOf(str3) >= 0 && !activity.pageReadyHandled && !activity.startupLoading) {
                activity.onServicePageLoaded();
            }
            // Clearing history on the library page stops back navigation from going to pages
            // before it.
            if (url.startsWith("file:///android_asset/koriia/pages/library.html")) {
                activity.webView.clearHistory();
            }
            String str4 = "================  isOnline() = ";
            if (activity.startupLoading) {
                // errorReloadStep delays clearing an error by one finished page. Starting at step
                // 2 with an error, the first finish moves to step 1 and keeps the error, so
                // offline mode loads. The next finish clears the error and returns to step 2, so
                // online mode loads if the device is online.
                if (activity.receivedError) {
                    if (activity.errorReloadStep == 2) {
                        activity.errorReloadStep = 1;
                    } else if (activity.errorReloadStep == 1) {
                        activity.receivedError = false;
                        activity.errorReloadStep = 2;
                    }
                }
                str = "Koriia";
                StringBuilder stringBuilder = new StringBuilder(str4);
                str4 = stringBuilder.append(activity.isOnline()).toString();
                Log.d(str, str4);
                str = "Koriia";
                stringBuilder = new StringBuilder("================  receivedErr = ");
                str4 = stringBuilder.append(activity.receivedError).toString();
                Log.d(str, str4);
                // Online mode requires both connectivity and no pending error; otherwise offline
                // mode loads.
                if (activity.isOnline() && !activity.receivedError) {
                    Log.d("Koriia", "Koriia - MainActivity onPageFinished call online mode");
                    activity.loadOnlineMode();
                } else {
                    Log.d("Koriia", "Koriia - MainActivity onPageFinished load offline mode");
                    activity.loadOfflineMode();
                }
            }
            // Hidden after every finished page, matching onPageStarted, which shows it.
            View progress = activity.progressBar;
            int i = View.GONE;
            progress.setVisibility(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        Log.d("Koriia", "Koriia - MainActivity onPageStarted");
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The log line joins the error code, description and failing URL with commas.
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String str2) {
        super.onReceivedError(webView, errorCode, description, str2);
        StringBuilder stringBuilder = new StringBuilder("Koriia - MainActivity onReceivedError");
        StringBuilder stringBuilder2 = stringBuilder.append(errorCode).append(",");
        StringBuilder append = stringBuilder2.append(description).append(",");
        Log.d("Koriia", append.append(str2).toString());
        // When there is history, going back recovers from the error without changing any state.
        // Only with no page to return to is the load stopped, the error flag set and offline
        // handling started.
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.webView.stopLoading();
            activity.receivedError = true;
            activity.progressBar.setVisibility(View.GONE);
            activity.handleOffline();
        }
    }

    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        // Every SSL error cancels the load, so pages with certificate problems never display.
        handler.cancel();
    }

    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        super.onUnhandledKeyEvent(webView, keyEvent);
    }

    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        keyEvent.getKeyCode();
        return super.shouldOverrideKeyEvent(webView, keyEvent);
    }

    /**
     * Returning true keeps the WebView from loading the URL; false lets it load normally.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        Intent intent;
        // mailto links are handed to a SENDTO intent instead of being loaded.
        if (str.startsWith("mailto:")) {
            intent = new Intent("android.intent.action.SENDTO", Uri.parse(str));
            activity.startActivity(intent);
            return true;
        } else if (activity.isOnline() && !activity.receivedError) {
            Log.d("Koriia", "Koriia - MainActivity shouldOverrideUrlLoading online");
            return false;
        } else {
            Log.d("Koriia", "Koriia - MainActivity shouldOverrideUrlLoading offline");
            // Blocked navigation goes to handleOffline, and the error flag is cleared so the next
            // attempt is judged by connectivity alone.
            activity.handleOffline();
            activity.receivedError = false;
            return true;
        }
    }
}
