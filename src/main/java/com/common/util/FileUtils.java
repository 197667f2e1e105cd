/*
 * Static helpers for local files: an existence check, a channel-based copy, deletion of single
 * files or whole trees, and extension parsing. Failures are reported through DebugLog or a false
 * return rather than thrown. copyFile's cleanup uses closeQuietly so that a stream left open by an
 * exception is still closed.
 */
package com.common.util;

import android.os.Environment;

import com.common.util.log.DebugLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
    public static String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * 判斷檔案是否存在
     *
     * @param filePath 檔案路徑
     * @return  回傳是否存在
     */
    public static Boolean fileExists(String filePath) {
        File file = new File(filePath);
        // True only for an existing regular file; a directory path gives false.
        return file.exists() && file.isFile() ? true : false;
    }

    /**
     * 複製檔案
     *
     * @param oldPath 原檔路徑
     * @param newPath 新檔路徑
     * @return 是否複製成功
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean ok = false;

        if (oldPath == null || newPath == null)
            return ok;

        File source = new File(oldPath);
        File dest = new File(newPath);
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);

            // source chanel
            FileChannel sourceChannel = fis.getChannel();
            // destination chanel
            FileChannel destChannel = fos.getChannel();
            // 轉移資料
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);

            // close
            destChannel.close();
            sourceChannel.close();
            fos.close();
            fis.close();
            // ok is set only after every close succeeds, so an exception anywhere above leaves it
            // false.
            ok = true;
        } catch (Exception e) {
            DebugLog.logException("FileUtils", e);
        } finally {
            // Runs after the explicit closes too; under the Closeable contract, closing an already
            // closed stream again has no effect.
            closeQuietly(fos);
            closeQuietly(fis);
        }

        return ok;
    }

    /**
     * 刪除檔案
     *
     * @param path 檔案路徑
     * @return 是否刪除成功
     */
    public static boolean deleteFile(String path) {
        if (path != null) {
            final File file = new File(path);
            if (file.exists()) {
                // Also removes an empty directory, since File.delete accepts one; a non-empty
                // directory returns false.
                return file.delete();
            }
        }

        return false;
    }

    /**
     * 刪除目錄及其下所有檔案
     *
     * @param path 目錄路徑
     */
    public static void deleteDirectory(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read, and then
            // nothing is deleted, including dir itself.
            File[] filelist = dir.listFiles();
            if (filelist != null) {
                for (File child : filelist) {
                    if (child.isDirectory()) {
                        // Recursion empties each subdirectory first so that the delete at the end
                        // of that call can succeed.
                        deleteDirectory(child.getAbsolutePath());
                    }
                    else {
                        child.delete();
                    }
                }
                dir.delete();
            }
        }
    }

    /**
     * 取得檔案副檔名
     *
     * @param path 檔案路徑
     * @return 此檔案的副檔名
     */
    public static String getFileExtension(String path) {
        if (path != null && path.lastIndexOf(".") >= 0) {
            // Takes the text after the last dot, so "a/b.tar.gz" gives "gz"; a trailing dot gives
            // an empty string.
            return path.substring(path.lastIndexOf(".") + 1, path.length());
        }
        else {
            return "";
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception e) {
            DebugLog.logException("FileUtils", e);
        }
    }
}
