/*
 * Records uncaught exceptions to a log file in release builds, then hands them to the handler that
 * was the default before the application installed this one. A build counts as release only when
 * the manifest debuggable flag is clear and DebugChecker also reports it as not debuggable. The
 * file is named from the current timestamp under CApplication.logDir. It holds four header lines
 * taken from DebugLog's static fields, followed by the full stack trace.
 */
package com.common.app;

import android.content.pm.ApplicationInfo;

import com.common.util.Utils;
import com.common.util.log.DebugChecker;
import com.common.util.log.DebugLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕捉例外的處理者：非Debug模式時將 stack trace 寫入 log 檔，再交給原本的處理者。
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final CApplication application;

    CrashHandler(CApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 如果是非Debug模式，則將log寫進檔案
        if ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 && DebugChecker.isDebuggable(application) == false) {
            try {
                // 取得現在時間
                String currentTime = Utils.currentTimestamp();

                // Log檔路徑
                String saveFileName = CApplication.logDir + "/Log_" + currentTime + ".log";

                // 如果指定Log儲存目錄不存在 則建立目錄
                File LogDir = new File(CApplication.logDir);
                // Creates the directory, including any missing parents, the first time a crash is
                // logged.
                if (!LogDir.exists()) {
                    LogDir.mkdirs();
                }

                // 取得 stack trace
                StringWriter writer = new StringWriter();
                // Printing into a StringWriter yields the trace, with its cause chain, as one
                // string.
                PrintWriter printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);
                String stacktrace = writer.toString();

                // 寫檔
                File LogFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(LogFile);
                BufferedWriter mWriter = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
                mWriter.write("id:" + DebugLog.logLevel + "\n"); //log Level
                mWriter.write("url:" + DebugLog.tag + "\n"); // Current url
                mWriter.write("page:" + DebugLog.prefix + "\n"); // Current page
                mWriter.write("date:" + Utils.formatCurrentTime("yyyyMMddHHmmss") + "\n"); // 日期
                mWriter.write(stacktrace);
                mWriter.close();
                fos.close();

            } catch (Exception e) {
                // A failure while writing is only logged, so control still reaches the original
                // handler below and the crash is not swallowed.
                DebugLog.logException("CApplication", e);
            }
        }

        // 呼叫原 UncaughtExceptionHandler 做例外處理
        application.defaultHandler.uncaughtException(thread, ex);
    }
}
