/*
 * Android service that queues and runs page-download tasks. taskList holds DownloadTask objects,
 * and the head runs next. Changes made through addTaskFirst, removeTask and removeFirstTask are
 * written to the cache file, which onStartCommand reads back when the system restarts the service
 * with no intent. enqueueRequest parks a request in the static pendingRequest and starts the
 * service; onStartCommand then queues it, setting any current task aside, and runs it on the
 * AsyncTask thread pool.
 */
package com.telsazo.utils.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.common.util.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class MSPSBackGroundDownloadManager extends Service {
	
	public static int bufferSize = 524288;
	private final IBinder binder = new ManagerBinder(this);
	public String extraKey = "extra_magazine_issue";
	LinkedList taskList = new LinkedList();
	DownloadTask currentTask = null;
	/**
	 * Page selection received before its task existed; only values above zero are applied later,
	 * so -1 means none.
	 */
	private int pendingTaskId = -1;
	private String pendingPath = null;
	/**
	 * While true, startNextTask starts nothing.
	 */
	boolean busy = false;

	private int retryCount = 0;

	DownloadCallback listener;
	/**
	 * Static: enqueueRequest fills it only when empty, and onStartCommand clears it after queuing
	 * the request.
	 */
	private static MslsManager pendingRequest = null;

    /**
     * Built on the thread that creates the service, so events from postEvent are handled on that
     * thread's looper and passed to listener.
     */
    Handler handler = new DownloadHandler(this);
    private BroadcastReceiver networkReceiver = new NetworkReceiver(
			this);
 
    /**
     * Interval is in milliseconds; with an empty list nothing is posted and busy stays true.
     */
    void pauseAndResume(int interval) {
		busy = true;
		if (taskList.size() > 0) {
			new Handler().postDelayed(new NextTaskRunner(this, interval), interval);
		}
	}
    
    void postEvent(int what, PageDownloadRequest obj) {
		Message localMessage = new Message();
		localMessage.what = what;
		localMessage.obj = obj;
		this.handler.sendMessage(localMessage);
	}
    
	void executeTask(DownloadTask task) {
		// The thread pool lets the task run beside other AsyncTasks instead of waiting on the
		// serial default; an AsyncTask instance executes only once.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { "" });
	}
	public static boolean hasSpaceFor(long size) {
		boolean isSpaceEnough = false;
		// A 100 MiB margin: a 50 MiB download needs at least 150 MiB free on external storage.
		long spaceBuffer = 100 * 1024 * 1024;

		if (getAvailableBytes() >= (size + spaceBuffer)) {
			isSpaceEnough = true;
		}

		return isSpaceEnough;
	}

    Handler retryHandler = null;
	/**
	 * Once retryHandler is set, later calls post nothing until the field is cleared.
	 */
	void scheduleStart(int delay) {
		if (retryHandler == null) {
			retryHandler = new Handler();
			retryHandler.postDelayed(new NetworkCheckRunner(this), delay);
		}
	}


    void addTaskFirst(DownloadTask task) {
        this.taskList.addFirst(task);
        logTaskList();
        DownloadCacheInfo.saveCacheInfo(getBaseContext(), this.taskList);
    }

	private void logTaskList() {
		String str = "";
		try {
			int i = -1;
			if (currentTask != null) {
				// The text looks like cur = 5[5,9,]; the current index shows only when it is above
				// zero, and any exception here is swallowed.
				i = currentTask.getRequestIndex();
			}
			if (i > 0) {
				str = str + "cur = " + i + "[";
			} else {
				str = "[";
			}
			if (taskList != null && taskList.size() > 0) {
				for (int j = 0; j < taskList.size(); j++) {
					str = str + ((DownloadTask) taskList.get(j)).getRequestIndex() + ",";
				}
			}
			Log.e("MSPSBackGroundDownloadManager", "taskListLog " + str + "]");
		} catch (Exception localException) {
		}
	}

    final void removeTask(DownloadTask task) {
        this.taskList.remove(task);
        logTaskList();
        DownloadCacheInfo.saveCacheInfo(getBaseContext(), this.taskList);
    }

	private static long getAvailableBytes() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The block count is widened to long before multiplying, so 1,000,000 blocks of 4096 bytes
		// give 4,096,000,000 without int overflow.
		long availableBlocks = statFs.getAvailableBlocks();
		return availableBlocks * statFs.getBlockSize();
	}

    final void removeFirstTask() {
        if (this.taskList != null) {
            if (this.taskList.size() > 0) {
                this.taskList.removeFirst();
                logTaskList();
                DownloadCacheInfo.saveCacheInfo(getBaseContext(), this.taskList);
            }
        }
    }

    /**
     * Starts from contentInfo.size and adds the length of each page file already on disk. The sum
     * is kept in a long.
     */
    public long calculateTotalSize(MslsManager paramMslsManager)
    {
      ArrayList localArrayList = paramMslsManager.sequence;
      long l = paramMslsManager.contentInfo.size;
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        DownloadFile localPageDownloadInfo = (DownloadFile)localIterator.next();
        File localFile = new File(localPageDownloadInfo.path);
        // Missing files add nothing: a size of 1000 plus existing pages of 200 and 300 bytes gives
        // 1500.
        if (localFile.exists())
          l = l + localFile.length();
      }
      Log.e("MSPSBackGroundDownloadManager", "DEV0001_TEST_Target 1 currentTotalSize = " + l  + " count = " + localArrayList.size());
      return l;
    }
    public void startNextTask(){
        if((this.taskList == null) || (this.taskList.size() <= 0) || (this.busy)){
            return ;
        }

        // Any task flagged running blocks a new start. The head is executed but stays in the list.
        for (int i = 0; i < taskList.size(); i++) {
			if (((DownloadTask) taskList.get(i)).isRunning) {
				return;
			}
		}
        this.currentTask = (DownloadTask)this.taskList.get(0);
        try{
            executeTask(this.currentTask);
            return;
        }
        catch (Exception localException){
            DebugLog.logException("MSPSBackGroundDownloadManager", localException);
            return;
        }
    }

    @Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

    @Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}
    public void setListener(DownloadCallback listener)
    {
      this.listener = listener;
    }
    public boolean updateTaskPath(int requestIndex, String pagePath) {
		DownloadTask currentTaskObj = null;

		boolean isChanged = false;

		// When a current task exists, only it is checked; the list is searched only when there is
		// none, and the last match wins.
		if (this.currentTask != null) {
			if (this.currentTask.getRequestIndex() == requestIndex) {
				currentTaskObj = this.currentTask;
			}
		} else {
			int listLength = this.taskList.size();

			for (int i = 0; i < listLength; i++) {
				DownloadTask temp = (DownloadTask) this.taskList.get(i);
				if (temp != null && temp.getRequestIndex() == requestIndex) {
					currentTaskObj = temp;
				}
			}
		}

		// No match: the path is kept until onStartCommand makes a task with this index current.
		// True comes back only from a selectPage call.
		if (currentTaskObj == null) {
			pendingTaskId = requestIndex;
			pendingPath = pagePath;
		} else {
			pendingTaskId = -1;
			pendingPath = null;

			if ((currentTaskObj.getTargetPageId() == null) || (!currentTaskObj
					.getTargetPageId().equals(pagePath))) {
				isChanged = currentTaskObj.selectPage(pagePath);
			}
		}

		return isChanged;
	}
    
    public boolean pauseCurrentTask()
    {
      boolean bool = false;
      if (this.currentTask != null)
      {
        // With [A, B] and A current: the copy gives [A2, A, B], the removal gives [A2, B], and
        // re-adding gives [A, A2, B]. A is then flagged cancelled but remains currentTask.
        DownloadTask localDownloadTask1 = new DownloadTask(this, this.currentTask.session);
        addTaskFirst(localDownloadTask1);
        removeTask(this.currentTask);
        addTaskFirst(this.currentTask);
        this.currentTask.cancelled = true;
        if (this.currentTask.isRunning)
          bool = true;
      }
      return bool;
    }
    public boolean enqueueRequest(MslsManager request){
	    // A second request made while one is pending is dropped, yet true is returned.
	    if (pendingRequest == null){
	       pendingRequest = request;
	       Intent intent = new Intent(this, MSPSBackGroundDownloadManager.class);
	       startService(intent);
	      }
	      return true;
    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// service.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(networkReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    
		// A null intent comes from the system restarting this START_STICKY service; with an empty
		// queue the tasks are rebuilt from the cache file and the first one is started.
		if ((intent == null) && (this.taskList.size() <= 0))
		{
		  //reload task from cache
		  for (DownloadCacheInfo cache : (ArrayList<DownloadCacheInfo>) DownloadCacheInfo.loadCacheInfo(getBaseContext()))
		  {
		    DownloadTask localDownloadTask = new DownloadTask(this, cache);
		     this.taskList.add(localDownloadTask);
		  }
		  if (taskList.size() > 0)
		    {
		      this.currentTask = ((DownloadTask)taskList.getFirst());

		      executeTask(this.currentTask);
		    }
		  return START_STICKY;
		 }
		 if (pendingRequest != null){
			if(this.currentTask!=null){
				// If the requested index is already queued as another task, the request is placed
				// right behind the current task, which is cancelled. If it is the current task,
				// nothing changes. Nothing is executed here.
				for (int i = 0; i < taskList.size(); i++){
					if(((DownloadTask)taskList.get(i)).getRequestIndex() == pendingRequest.height){
						if(this.currentTask!=null && ((DownloadTask)taskList.get(i)).getRequestIndex()!=this.currentTask.getRequestIndex())
						{
							//pause current task
						  	DownloadTask localDownloadTask1 = new DownloadTask(this, currentTask.session);
						  	// From [C, X, D] with X matching: copy C2 gives [C2, C, X, D], request
						  	// R gives [R, C2, C, X, D], and moving C gives [C, R, C2, X, D].
						  	addTaskFirst(localDownloadTask1);
							DownloadTask localDownloadTask = new DownloadTask(this,	pendingRequest);
							if ((pendingTaskId > 0)
									&& (localDownloadTask.getRequestIndex() == pendingTaskId))
							{
								localDownloadTask.selectPage(pendingPath);
								pendingTaskId = -1;
								pendingPath = null;
							}
							addTaskFirst(localDownloadTask);
							removeTask(currentTask);
							addTaskFirst(currentTask);
							this.currentTask.cancelled = true;
						}
						pendingRequest=null;
						return START_STICKY;
					}
				}
				// Request not queued yet: it goes to the head while the current task keeps
				// running.
				DownloadTask localDownloadTask = new DownloadTask(this,	pendingRequest);
				addTaskFirst(localDownloadTask);
			}
			else
			{
			  if (taskList.size() == 0)
			    {
				  DownloadTask localDownloadTask = new DownloadTask(this,
				      pendingRequest);
				  addTaskFirst(localDownloadTask);
				  this.currentTask = localDownloadTask;
			    }
			  else if (((DownloadTask)taskList.get(0)).getRequestIndex() != pendingRequest.height)
			    {
			      // Another task heads the queue: the first non-running entry with the requested
			      // index is dropped, and a fresh task for the request becomes current at the
			      // head.
			      for (int i = 0; i < taskList.size(); i++)
			      {
			        if ((((DownloadTask)taskList.get(i)).getRequestIndex() != pendingRequest.height) || (((DownloadTask)taskList.get(i)).isRunning)) {
			          continue;
			        }
			        removeTask((DownloadTask)taskList.get(i));
			        break;
			      }
			      this.currentTask = new DownloadTask(this, pendingRequest);
			      addTaskFirst(this.currentTask);
			    }
			  else
			    {
			      this.currentTask = ((DownloadTask)taskList.get(0));
			    }
			  // Applies a page choice that updateTaskPath stored before this task existed.
			  if ((pendingTaskId > 0) && (this.currentTask.getRequestIndex() == pendingTaskId))
			    {
			      this.currentTask.selectPage(pendingPath);
			      pendingTaskId = -1;
			      pendingPath = null;
			    }
			  executeTask(this.currentTask);
		  }
		  pendingRequest = null;
		  return START_STICKY;
	  }	
      return START_STICKY;
	}

    public boolean onUnbind(Intent paramIntent)
    {
      return super.onUnbind(paramIntent);
    }
}
