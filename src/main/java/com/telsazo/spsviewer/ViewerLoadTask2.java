/*
 * Prepares a book for the viewer on a background thread. It ensures the book directory exists,
 * loads config and catalog, downloads any missing main, common, product and first page files,
 * opens the pages found complete on disk, and on success posts message 10 to the activity's UI
 * handler. Progress is counted in steps of 100 per file. It is shown in the activity's
 * CircleProgressDialog (dialog 301) only while ViewerActivity.showUpdateOnResume is set. The
 * background result follows the shared ViewerErrorState: onPostExecute shows an error dialog when
 * a code is set, else starts the activity's download with mspsBook.
 */
package com.telsazo.spsviewer;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.common.progress.CircleProgressDialog;
import com.common.util.KeyboardUtil;
import com.common.util.log.DebugChecker;
import com.common.util.log.DebugLog;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.download.ProgressiveDownloader;
import com.telsazo.utils.builder.ThemeParser;
import com.telsazo.viewer.cache.ConfigXml;

import java.io.File;

/**
 * Raw AsyncTask, so params, progress values and the result are all Object; the result is always a
 * Boolean from prepareBook.
 */
public class ViewerLoadTask2 extends AsyncTask {
   /**
    * Upper bound for progress, fixed in onPreExecute and reapplied to the dialog whenever the
    * dialog's max differs.
    */
   private int progressMax;
   /**
    * Running total advanced by 100 for each file found already on disk; package-private, so other
    * classes in the package can also change it.
    */
   int progress;
   final ViewerActivity activity;

   protected ViewerLoadTask2(ViewerActivity activity) {
      this.activity = activity;
   }

   /**
    * Runs on the worker thread; returns false when an error code is set here or in the calls it
    * makes, true otherwise.
    */
   protected Boolean prepareBook(Object... params) {
      File bookDir = new File(ViewerPaths.bookPath);
      if(!bookDir.exists()) {
         bookDir.mkdirs();
      }

      this.activity.hasResumed = true;

      try {
         com.telsazo.utils.log.ConfigFileChecker.checkConfigFile();
         ViewerPaths.initDirectories(this.activity);
         this.activity.pageIndicator = new ConfigXml(2);
         // A negative pendingPage is replaced with the page saved in ConfigXml(2).
         if(this.activity.pendingPage < 0) {
            this.activity.pendingPage = (int)this.activity.pageIndicator.getPage();
         }

         this.activity.viewer.showNavigator();
         this.activity.mspsBook.setParams(ViewerPaths.initialPageNum, ViewerPaths.pageToDownload, ViewerPaths.bookPath, this.activity.viewer.getBook().title, this.activity.viewer.getBook().month);
         this.activity.mspsBook.loadConfig(this.activity, this.activity.mspsUrl, ViewerActivity.trackProgress, 0);
         MspsFileManager fileManager = MspsFileManager.getInstance();
         fileManager.mainFile = this.activity.mspsBook.catalog;
         boolean needsDownload = false;
         if(!ViewerActivity.showUpdateOnResume) {
            // a download is needed when the main file or one of the first pages is missing
            if((new File(this.activity.mspsBook.contentInfo.path)).exists()) {
               needsDownload = false;
               int i = 0;

               while(true) {
                  if(i >= this.activity.initialPageCount) {
                     break;
                  }

                  // The size check keeps an initialPageCount larger than the list from indexing
                  // past its end; e.g. 5 initial pages with 3 entries checks only indexes 0 to 2.
                  if(this.activity.mspsBook.sequence.size() > i && !(new File(((DownloadFile)this.activity.mspsBook.sequence.get(i)).path)).exists()) {
                     needsDownload = true;
                  }

                  ++i;
               }
            } else {
               needsDownload = true;
            }

            if(needsDownload) {
               // showDialog must run on the UI thread, so the call is posted through
               // ShowDialogRunnable.
               this.activity.runOnUiThread(new ShowDialogRunnable(this));
            }

            // onPreExecute has already run, so its setMax may have been skipped; onProgressUpdate
            // corrects the max on the next update.
            ViewerActivity.showUpdateOnResume = needsDownload;
         }

         // A main file already on disk counts its 100 at once; otherwise it is downloaded with a
         // listener, unless the network state is negative, which ends the task with -3003.
         if((new File(this.activity.mspsBook.contentInfo.path)).exists()) {
            this.progress += 100;
            this.publishProgress(new Object[0]);
         } else {
            if(KeyboardUtil.getNetworkState(this.activity) < 0) {
               ViewerErrorState.viewerErrorCode = -3003;
               return Boolean.valueOf(false);
            }

            ProgressiveDownloader.getInstance().download(this.activity, this.activity.mspsBook.contentInfo, new DownloadProgressListener(this));
         }

         // The main content file is opened whether it was already on disk or just downloaded, and
         // loaded records what the open returned.
         AutoRotateBook mainParser = (AutoRotateBook)BookBase.getInstance();
         this.activity.mspsBook.contentInfo.loaded = fileManager.openContentFile(this.activity, mainParser, this.activity.mspsBook.contentInfo.path, this.activity.mspsBook.contentInfo, (ToolBarBase)this.activity.viewer, null);
         AutoRotateBook parser = (AutoRotateBook)BookBase.getInstance();
         // The common page and product files are optional: each is skipped when null, downloaded
         // without a progress listener if missing, then opened.
         if(this.activity.mspsBook.commonPageInfo != null) {
            if(!(new File(this.activity.mspsBook.commonPageInfo.path)).exists()) {
               ProgressiveDownloader.getInstance().download(this.activity, this.activity.mspsBook.commonPageInfo, null);
            }

            this.activity.mspsBook.commonPageInfo.loaded = fileManager.openPageFile(this.activity, parser, this.activity.mspsBook.commonPageInfo.path, this.activity.mspsBook.commonPageInfo, false);
         }

         if(this.activity.mspsBook.productInfo != null) {
            if(!(new File(this.activity.mspsBook.productInfo.path)).exists()) {
               ProgressiveDownloader.getInstance().download(this.activity, this.activity.mspsBook.productInfo, null);
            }

            this.activity.mspsBook.productInfo.loaded = fileManager.openProductFile(this.activity, (AutoRotateBook)BookBase.getInstance(), this.activity.mspsBook.productInfo.path, this.activity.mspsBook.productInfo, (ToolBarBase)this.activity.viewer);
         }

         int index = 0;

         // Walks indexes 0 to initialPageCount-1: existing page files add 100, missing ones are
         // downloaded with a BookProgressListener; when the index reaches the count, the opening
         // phase below runs and the loop breaks.
         while(true) {
            if(index >= this.activity.initialPageCount) {
               // Progress is forced to the maximum only when this run decided a download was
               // needed.
               if(needsDownload) {
                  this.progress = this.progressMax;
                  this.publishProgress(new Object[0]);
               }

               int openedCount = 0;
               // min keeps count within the list; e.g. initialPageCount 4 with 2 entries gives
               // count 2.
               int count = Math.min(this.activity.initialPageCount, this.activity.mspsBook.sequence.size());
               // With loadAllPages set, every page in the list is opened; otherwise only the first
               // `state` pages are.
               if(ViewerConfig.loadAllPages) {
                  count = this.activity.mspsBook.sequence.size();
               }

               // open every page file that is already complete on disk
               for(int i = 0; i < count; ++i) {
                  DownloadFile download = (DownloadFile)this.activity.mspsBook.sequence.get(i);
                  File file = new File(download.path);
                  File checkFile = new File(download.path);
                  // Complete means the length equals download.size; e.g. a 40000-byte file whose
                  // size is 50000 is skipped and not counted in openedCount.
                  if(checkFile.exists() && file.length() == download.size) {
                     download.loaded = fileManager.openSpsFile(this.activity, parser, download.path, download, false);
                     ++openedCount;
                  }
               }

               DebugLog.logMessage("ViewerActivity", "KDS3393_mMslsManager.mPageMslsArray = " + this.activity.mspsBook.sequence.size() + ":" + openedCount);
               // Saves the page to show, the number of pages opened and the list length to the
               // page config.
               this.activity.pageIndicator.saveState(this.activity.pendingPage, openedCount, this.activity.mspsBook.sequence.size());
               if(ToolBarBase.currentIndex == 98) {
                  ThemeParser.parseTheme(this.activity, (AutoRotateBook)BookBase.getInstance(), "ASSET:theme/theme.xml");
               }

               DebugChecker.setLevel(2);
               break;
            }

            // Indexes past the end of the sequence are skipped but still counted, so the loop
            // always runs initialPageCount times.
            if(this.activity.mspsBook.sequence.size() > index) {
               DownloadFile pageFile = (DownloadFile)this.activity.mspsBook.sequence.get(index);
               if(!(new File(pageFile.path)).exists()) {
                  // A missing page with a negative network state ends the task with -3003, before
                  // the opening phase runs.
                  if(KeyboardUtil.getNetworkState(this.activity) < 0) {
                     ViewerErrorState.viewerErrorCode = -3003;
                     return Boolean.valueOf(false);
                  }

                  ProgressiveDownloader.getInstance().download(this.activity, (DownloadFile)this.activity.mspsBook.sequence.get(index), new BookProgressListener(this));
               } else {
                  progress += 100;
                  this.publishProgress(new Object[0]);
               }
            }

            ++index;
         }
      } catch (Exception e) {
         // An exception that set no error code counts as a failed msls initialisation (-3002), so
         // the result below is false.
         DebugLog.logException("ViewerActivity", e);
         if(!ViewerErrorState.hasError()) {
            ViewerErrorState.viewerErrorCode = -3002;
         }
      }

      boolean result;
      if(ViewerErrorState.hasError()) {
         result = false;
      } else {
         // Message 10 is sent only while the activity is not finishing by either its own flag or
         // Activity.isFinishing; the result is true either way.
         if(!this.activity.finishing && !this.activity.isFinishing()) {
            Message message = new Message();
            message.what = 10;
            this.activity.uiHandler.sendMessage(message);
         }

         result = true;
      }

      return Boolean.valueOf(result);
   }

   /**
    * showErrorDialog returns true when it handled an error, and dialog 301 is then dismissed only
    * if it was in use; otherwise the activity starts downloading with mspsBook.
    */
   protected void handleResult(Boolean result) {
      if(ViewerErrorState.showErrorDialog(this.activity)) {
         if(ViewerActivity.showUpdateOnResume) {
            this.activity.dismissDialog(301);
         }
      } else {
         this.activity.startDownload(this.activity.mspsBook);
      }
   }

   @Override
   protected Object doInBackground(Object... params) {
      return this.prepareBook(params);
   }

   @Override
   protected void onPostExecute(Object result) {
      this.handleResult((Boolean)result);
   }

   // lets the progress listeners report through this task
   void postProgress(Object... values) {
      this.publishProgress(values);
   }

   @Override
   protected void onPreExecute() {
      // 100 per initial page plus 100 for the main file; e.g. initialPageCount 3 gives 400.
      this.progressMax = this.activity.initialPageCount * 100 + 100;
      // The dialog max is set here only if the flag was already set before the run; prepareBook
      // may set it later.
      if(ViewerActivity.showUpdateOnResume) {
         ((CircleProgressDialog)this.activity.customDialog).setMax(this.progressMax);
      }

      // Reset so each run starts counting from zero.
      this.progress = 0;
   }

   @Override
   protected void onProgressUpdate(Object... values) {
      // With the flag set, an update that finds no visible dialog only shows dialog 301 and sets
      // no progress; later updates switch it to determinate mode, fix its max, then set progress.
      if(ViewerActivity.showUpdateOnResume && (this.activity.customDialog == null || !this.activity.customDialog.isShowing())) {
         this.activity.showDialog(301);
      } else if(ViewerActivity.showUpdateOnResume) {
         if(((CircleProgressDialog)this.activity.customDialog).isInfinite()) {
            ((CircleProgressDialog)this.activity.customDialog).setInfinite(false);
         }

         if(((CircleProgressDialog)this.activity.customDialog).getMax() != this.progressMax) {
            ((CircleProgressDialog)this.activity.customDialog).setMax(this.progressMax);
         }

         Log.e("ViewerActivity", "KDS3393_TEST_currentSize = " + this.progress + " mProgressMax = " + this.progressMax);
         ((CircleProgressDialog)this.activity.customDialog).setProgress(this.progress);
      }
   }
}
