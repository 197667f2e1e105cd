package com.telsazo.spsviewer;

/**
 * Shows progress dialog 301 for ViewerLoadTask2 from the UI thread.
 */
class ShowDialogRunnable implements Runnable {
   final ViewerLoadTask2 task;

   ShowDialogRunnable(ViewerLoadTask2 task) {
      this.task = task;
   }

   @Override
   public void run() {
      this.task.activity.showDialog(301);
   }
}
