package com.telsazo.spsviewer;

/**
 * Shows progress dialog 301 for MediaController2 from the UI thread.
 */
class ShowDialogRunnable implements Runnable {
   final MediaController2 task;

   ShowDialogRunnable(MediaController2 task) {
      this.task = task;
   }

   @Override
   public void run() {
      this.task.activity.showDialog(301);
   }
}
