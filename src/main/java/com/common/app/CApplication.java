/*
 * Sets up process-wide state at start. The constructor puts a crash handler in front of the
 * previous default uncaught-exception handler. onCreate then publishes the application context and
 * the log directory in static fields, which the crash handler reads later.
 */
package com.common.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telsazo.utils.image.ImageLoaderHelper;

public class CApplication extends Application {
    /** 儲存Log的目錄 */
    public static String logDir;

    Thread.UncaughtExceptionHandler defaultHandler;

    /** 建構子，設定 CrashHandler */
    public CApplication() {
        // Kept so CrashHandler can pass each uncaught exception on to the earlier handler after
        // logging it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    /** 程式Context */
    public static Context context = null;

    private static String savedState = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // 取得程式Context
        context = getApplicationContext();

        // log 檔放置在外部儲存空間
        logDir = CApplication.this.getExternalFilesDir(null) + "/log";

        // The viewer's images load through Universal Image Loader with the viewer's decoder.
        ImageLoader.getInstance().init(ImageLoaderHelper.getImageLoader(context));
    }
}
