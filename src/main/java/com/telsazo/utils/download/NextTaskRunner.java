/*
 * Picks and starts the next DownloadTask from manager.taskList. When the listener returns 0 from
 * getCurrentPageIndex and fills the holder with an index of zero or more, a task whose request
 * index equals it is preferred. A matching head task runs directly; otherwise matching tasks are
 * removed and the last match is put at the head and run. Failing that, the head task runs, and
 * busy is cleared only on the preferred paths. Any exception drops the head task and calls
 * scheduleStart with taskIndex.
 */
package com.telsazo.utils.download;

import com.common.util.log.DebugLog;

class NextTaskRunner implements Runnable {
    final MSPSBackGroundDownloadManager manager;
    private final int taskIndex;

    NextTaskRunner(MSPSBackGroundDownloadManager manager, int taskIndex) {
        this.manager = manager;
        this.taskIndex = taskIndex;
    }

    @Override
    public void run() {
        try {
            // Starts at -1 so a listener that leaves it unfilled fails the zero-or-more test
            // below.
            int[] pageIndexHolder = new int[]{-1};
            if (this.manager.taskList.size() > 0 && this.manager.listener != null && this.manager.listener.getCurrentPageIndex(pageIndexHolder) == 0 && pageIndexHolder[0] >= 0) {
                if (((DownloadTask) this.manager.taskList.getFirst()).getRequestIndex() == pageIndexHolder[0]) {
                    this.manager.currentTask = (DownloadTask) this.manager.taskList.getFirst();
                    this.manager.executeTask(this.manager.currentTask);
                    this.manager.busy = false;
                    return;
                }

                DownloadTask matchedTask = null;

                // --i revisits the current position after each removal; matchedTask keeps the last
                // match, and only that task is put back at the head.
                for (int i = 0; i < this.manager.taskList.size(); ++i) {
                    if (((DownloadTask) this.manager.taskList.get(i)).getRequestIndex() == pageIndexHolder[0]) {
                        matchedTask = (DownloadTask) this.manager.taskList.get(i);
                        this.manager.removeTask(matchedTask);
                        --i;
                    }
                }

                if (matchedTask != null) {
                    this.manager.currentTask = matchedTask;
                    this.manager.addTaskFirst(this.manager.currentTask);
                    this.manager.executeTask(this.manager.currentTask);
                    this.manager.busy = false;
                    return;
                }
            }

            if (this.manager.taskList.size() > 0) {
                this.manager.currentTask = (DownloadTask) this.manager.taskList.getFirst();
                this.manager.executeTask(this.manager.currentTask);
            }

        } catch (Exception e) {
            DebugLog.logException("MSPSBackGroundDownloadManager", e);
            this.manager.removeFirstTask();
            this.manager.scheduleStart(this.taskIndex);
        }
    }
}
