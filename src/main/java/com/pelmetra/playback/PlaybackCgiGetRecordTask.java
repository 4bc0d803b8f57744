package com.pelmetra.playback;

import android.util.Log;

import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveOO;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches which days of a month, and which minutes of a day, have recordings over CGI. Each result
 * is stored in PlaybackCgiRecordData before the callback is called.
 */
public class PlaybackCgiGetRecordTask {
	private static final String TAG = "PlaybackCgiGetRecordTask";
	private TaskQueue GetRecordQueueTask;
	private ExecutorService GetRecordThreadPool;
	private GetRecordCallback getRecordCallback;
	private LiveOO liveOO;
	/**
	 * Runs keyed tasks one at a time, oldest first, on a single daemon thread. A key that is
	 * already pending is ignored.
	 */
	class TaskQueue {
		/**
		 * TAG is used for log.
		 */
		private final String TAG = "TaskQueue";
		private Thread thread;
		private LinkedList<Runnable> tasks = new LinkedList<Runnable>();
		private InternalRunnable internalRunnable = new InternalRunnable();
		/**
		 * A key stays here until its task has finished running, so adding the same key while that
		 * task runs is ignored. A task that throws skips removeTask and keeps its key.
		 */
		private HashMap<String, Runnable> tasksHashMap = new HashMap<String, Runnable>();
		/**
		 * running keeps the internal thread receiving tasks.
		 */
		private boolean running = false;

		/**
		 * Class InternalRunnable is a runnable for task receiving. ( to receive
		 * task )
		 */
		private class InternalRunnable implements Runnable {
			@Override
			public void run() {
				internalRun();
			}
		}

		/**
		 * start is function to start the thread of receiving task. ( to receive
		 * task )
		 */
		public void start() {
			// A new thread is made only when no worker is left, so start() after stop() resumes
			// work on the existing worker if it has not exited yet.
			synchronized (tasks) {
				running = true;
				if (thread == null) {
					thread = new Thread(internalRunnable);

					// Daemon thread so it does not keep the process alive.
					thread.setDaemon(true);
					thread.start();
				}
			}
		}

		/**
		 * stop is function to stop the thread of the internal Runnable. ( to
		 * receive task )
		 */
		public void stop() {
			running = false;
		}

		/**
		 * addTask is function for task receiving. ( to receive task )
		 * 
		 * @param key
		 *            key of the task; a key already queued is ignored.
		 * @param task
		 *            task receiving which it should be a runnable.
		 */
		public void addTask(String key, Runnable task) {
			// tasks is the lock for both the list and tasksHashMap.
			synchronized (tasks) {
				if (tasksHashMap.get(key) == null) {
					tasksHashMap.put(key, task);
					tasks.addLast(task);
					// wake up the task thread waiting for a task
					tasks.notify();
				}
			}

			// to start task thread.
			start();
		}

		/**
		 * removeTask is function for of removing task base on Runnable of task.
		 * 
		 * @param task
		 *            It should be Runnable of task to remove.
		 */
		private void removeTask(Runnable task) {
			synchronized (tasks) {
			for (Map.Entry<String, Runnable> entry : tasksHashMap.entrySet()) {
				String key = entry.getKey();
				Runnable val = entry.getValue();
				// Matched by value because the worker holds only the Runnable. Breaking right
				// after the removal avoids a ConcurrentModificationException from continuing the
				// iteration.
				if (val.equals(task)) {
					tasksHashMap.remove(key);
					break;
				}
			}
			}

		}

		/**
		 * removeTaskByKey is function, a method which is assigned by a key, for
		 * removing task base on Runnable of task.
		 * 
		 * @param key
		 *            key to remove.
		 */
		public void removeTaskByKey(String key) {
			synchronized (tasks) {
				Runnable runnable = tasksHashMap.get(key);
				if (runnable != null)
					tasks.remove(runnable);
				tasksHashMap.remove(key);
			}
		}

		/**
		 * removeAllTask is for removing all task which have not been executed.
		 * ( to receive task )
		 */
		public void removeAllTask() {
			synchronized (tasks) {
				tasksHashMap.clear();
				tasks.clear();
			}
		}

		/**
		 * getNextTask is function in the internal task receiving thread.
		 * purpose to get and remove the top of the linked list.
		 * 
		 * @return the next task, or null if there is none
		 */
		private Runnable getNextTask() {
			synchronized (tasks) {

				// Waits only once. After a notify or an interrupt with the list still empty,
				// removeFirst throws and null is returned.
				if (tasks.isEmpty()) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						Log.e(TAG, "Task interrupted", e);
						stop();
					}
				}

				try {
					return tasks.removeFirst();
				} catch (NoSuchElementException e) {
					return null;
				}
			}

		}

		/**
		 * internalRun is function to start receiving task thread.
		 */
		private void internalRun() {
			while (true) {
				synchronized (tasks) {
					if (!running) {
						thread = null;
						return;
					}
				}
				Runnable task = getNextTask();
				try {
					// A null task throws here and is logged by the catch below. The loop goes on
					// while running stays true.
					task.run();
					removeTask(task);

					// To prevent everything else to slowdown
					Thread.yield();
				} catch (Throwable t) {
					Log.e(TAG, "Task threw an exception", t);
				}
			}
		}

	}

	/**
	 * Called on the queue thread or a pool thread after the fetch attempt, whether or not any data
	 * was stored.
	 */
	public interface GetRecordCallback {
		public void cbGetRecordDataByMonth(int year, int month);

		public void cbGetRecordDataByDate(int year, int month, int day);
	}

	/**
	 * PlaybackCgiGetRecordTask( constructor method )
	 * @param liveOO
	 * @param getRecordCallback
	 */
	public PlaybackCgiGetRecordTask(LiveOO liveOO, GetRecordCallback getRecordCallback) {
		this.liveOO = liveOO;
		this.getRecordCallback = getRecordCallback;
		GetRecordQueueTask = new TaskQueue();
		GetRecordThreadPool = Executors.newCachedThreadPool();
	}
	
	public void setLiveOO(LiveOO liveOO){
		this.liveOO = liveOO;
	}

	/**
	 * Drops all pending tasks. A task already running still finishes.
	 */
	public void stopGetRecordDataTaskAll() {
		GetRecordQueueTask.running = false;
		GetRecordQueueTask.removeAllTask();

	}

	/**
	 * getRecordDataByMonth( to get the record data , a method for task. ) 
	 * @param year
	 * @param month
	 * @param doDirectNow true runs on the thread pool, false queues the task
	 */
	public void getRecordDataByMonth(final int year, final int month, boolean doDirectNow){
		// The key follows sMonthFormat (yyyy-MM), so the same month is queued at most once.
		String recordTaskKey = getMonthTaskKey(year, month);
		Runnable task = new Runnable() {
			public void run() {
				getRecordDataByMonthRunnable(year, month);
				if (getRecordCallback != null)
					getRecordCallback.cbGetRecordDataByMonth(year, month);
			}
		};

		// The pool bypasses the queue and its key check, so direct tasks may run concurrently.
		if(doDirectNow){
			GetRecordThreadPool.execute(task);
		}else{
			GetRecordQueueTask.addTask(recordTaskKey, task);
		}
		
	}
	
	
	public void getRecordDataByDate(final int year, final int month,
			final int day, boolean doDirectNow) {
		String recordTaskKey = getDateTaskKey(year, month, day);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				getRecordDataByDateRunnable(year, month, day);
				if (getRecordCallback != null)
					getRecordCallback.cbGetRecordDataByDate(year, month, day);
			}
		};
		
		if(doDirectNow){
			GetRecordThreadPool.execute(task);
		}else{
			GetRecordQueueTask.addTask(recordTaskKey, task);
		}
	}



	/**
	 * getRecordDataByMonthRunnable( a method to be as run() ) 
	 * @param year
	 * @param month
	 * @return
	 */
	private boolean getRecordDataByMonthRunnable(int year, int month) {
		try {
			// %20 is an encoded space. The month is padded to two digits, so 3 becomes "03".
			String strDate = year + "%20" + ((month < 10) ? ("0" + month) : month);
			String StrPowerOrSuper = (liveOO.SuperFlag) ? "supervisor" : "power";
			
			String uri = "http://" + liveOO.URI + "/cgi-bin" + "/"
					+ StrPowerOrSuper + "/NetworkBk.cgi?"
					+ "action=query&type=record_day&hdd_num=255&channel="
					+ PelmetraLib.GetChannelSpaceStr(liveOO.VideoChNum)+"&start_time="
					+ strDate;
			
			Log.v(PlaybackCgiGetRecordTask.TAG, "GetDataByMonthTask(" + month
					+ ") uri=" + uri);

			String HttpResponse = PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth,
					liveOO);
			if ((HttpResponse != null)
					&& (!PelmetraLib.isErrNoToast(HttpResponse))) {
				toGetDataByMonth(year, month, HttpResponse);
			}
		} catch (Exception e) {
			Log.e(PlaybackCgiGetRecordTask.TAG, "e=" + e.toString());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Calendar months are 0-based, hence month - 1. Out-of-range values roll over leniently: month
	 * 13 becomes January of the next year.
	 */
	private String getMonthTaskKey(int year, int month){
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, 1);  //day of month start 1
		synchronized (PlaybackCgiRecordData.sMonthFormat) {
			return PlaybackCgiRecordData.sMonthFormat.format(c.getTime());
		}
	}
	
	private String getDateTaskKey(int year, int month, int day){
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		synchronized (PlaybackCgiRecordData.sDateFormat) {
			return PlaybackCgiRecordData.sDateFormat.format(c.getTime());
		}
	}
	
	private void toGetDataByMonth(int year, int month, String content) {
		try {

			int channelCount = PlaybackCgiRecordData.VIDEO_CHANNEL_NUM;
			// 32 columns let day numbers 1..31 index directly; column 0 is never read. A larger
			// day number throws.
			boolean[][] daysByChannel = new boolean[channelCount][32];
			int channelIndex = content.indexOf("channel");
			// responses without "channel" carry the days of a single channel in line 2
			if(channelIndex > -1){
				String[]  contentList = content.split("\n");
				String[] content_hdd;
				int channel ;
				// The first two lines are skipped. Lines containing "-1" carry no days.
				for(int i=2; i<contentList.length; i++){
					if(contentList[i].indexOf("-1")==-1){
						try{
							// Each line is read as <name>=d;d;...&<name>=channel. A malformed line
							// only skips that line.
							channel = Integer.parseInt(contentList[i].split("&")[1].split("=")[1]);
							content_hdd = contentList[i].split("&")[0].split("=")[1].split(";");
							int dayParsed;
							for(int j=0; j<content_hdd.length; j++){
								dayParsed = Integer.parseInt(content_hdd[j], 10);
								// Channels outside 1..channelCount are dropped.
								if(channel>0&&channel<=channelCount)
									daysByChannel[channel-1][dayParsed] = true;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}	
			}else{
				String[]  contentList = content.split("\n");
				// This branch has no per-line catch, so a response shorter than three lines ends
				// in the outer catch and nothing is stored.
				if(contentList[2].indexOf("-1")==-1){
					String[] content_hdd = contentList[2].split("=")[1].split(";");
					int dayParsed;
					for(int j=0; j<content_hdd.length; j++){
						dayParsed = Integer.parseInt(content_hdd[j], 10);
						if(1<=channelCount)
							daysByChannel[0][dayParsed] = true;
					}
				}
			}
			
			int[] daysInMonth;
			int count;
			// Every channel is stored, with an empty array when no day is set. A fetched month
			// without recordings therefore differs from a month never fetched.
			for(int i = 0; i<daysByChannel.length; i++){
				boolean[] daysInMonthGroup = daysByChannel[i];
				count = 0;
				for(int j=1; j<daysInMonthGroup .length; j++){
					if(daysInMonthGroup[j]) count++;
				}
				daysInMonth = new int[count];
				count = 0;
				// Days come out in ascending order: flags at 3 and 17 give {3, 17}.
				for(int j=1; j<daysInMonthGroup.length; j++){
					if(daysInMonthGroup[j]) daysInMonth[count++] = j;
				}
				int channel = i+1;
				PlaybackCgiRecordData.setRecordMonthDataByChannel(channel, year, month, daysInMonth);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * getRecordDataByDateRunnable( a method to be as run() ) 
	 * @param year
	 * @param month
	 * @param dayOfMonth
	 * @return
	 */
	private boolean getRecordDataByDateRunnable(int year, int month, int dayOfMonth) {
		try {
			 // Year, month and day are joined by %20, with month and day padded to two digits.
			 String strDate=year +"%20"+((month<10)?("0"+month):month)+"%20"+((dayOfMonth<10)?("0"+dayOfMonth):dayOfMonth);
			 String StrPowerOrSuper=(liveOO.SuperFlag)?"supervisor":"power";
		 	 
		 	 String uri = "http://"+liveOO.URI+
			  			"/cgi-bin"+
			  			"/"+StrPowerOrSuper+
			  			"/NetworkBk.cgi?"+
			  			"action=query&type=record_min&hdd_num=255&channel="+
			  			PelmetraLib.GetChannelSpaceStr(liveOO.VideoChNum)+
			  			"&start_time="+strDate;
			 Log.d(PlaybackCgiGetRecordTask.TAG, "getRecordDataByDateRunnable("+dayOfMonth+") uri="+uri);
		     String HttpResponse=PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
		     
		     if(HttpResponse != null&&(!PelmetraLib.isErrNoToast(HttpResponse))){
				 toGetDataByDate(year, month, dayOfMonth, HttpResponse);
				 // true only when a response was received and parsed.
				 return true;
		  	 }

		} catch (Exception e) {
	
		 e.printStackTrace();

		}
		
		return false;

	}

	  /**
	   * Text before the first "min=" is dropped. If there is no "min=", substring(-1) throws and
	   * nothing is stored. Same-channel strings are ORed per hex digit: "a;1" with "5;2" gives
	   * "f;3". The merged length follows the older string.
	   */
	  private void parseDateDataByChannel(int year, int month, int dayOfMonth, String content){
	    	// The response holds one "min=" hex string per channel, optionally with "channel=".
	    	// Data of the same channel is merged hex digit by hex digit.
	    	HashMap<Integer,String> datesStrArr = new HashMap<Integer,String>();
	    	try {
	    		
	    		content = content.replaceAll("\n", "");
	    		int indexOfMinKey = content.indexOf("min=");	
	    		content = content.substring(indexOfMinKey);
	    		String values[] = content.split("min=");
	    		int channel;
	    		if(values.length>0){
	    			for(int i=0; i<values.length; i++){
	    				// The first element is empty because content starts with "min=".
	    				if(values[i].isEmpty())continue;
	    				String recordDate;
	    				channel = 0;
	    				if(values[i].indexOf("channel=")>-1){
	    					recordDate = values[i].split("&")[0];
	    					try {
	    						// A missing or unparsable channel leaves 0, which is skipped
	    						// below.
	    						channel = PelmetraLib.getCgiVal(values[i], "channel=").isEmpty()?0:Integer.parseInt(PelmetraLib.getCgiVal(values[i], "channel="));
	    					} catch (Exception e) {
	    						  e.printStackTrace();
	    					}					
	    				}else{
	    					// Without "channel=", the data belongs to channel 1.
	    					channel = 1;
	    					recordDate = values[i];
	    				}
	    				
	    				if(channel>0){
							String oldDay = datesStrArr.get(channel);
							if(oldDay!=null){
								String mergeDay = "";
								for(int j=0; j<oldDay.length(); j++){
									String oldHour = oldDay.substring(j, j+1);
									if(oldHour.equals(";")) mergeDay+=";";
									else{
										Integer oldInt = Integer.decode("0x"+oldHour);
										Integer newInt = Integer.decode("0x"+recordDate.substring(j, j+1)); 
									    Integer orInt = oldInt | newInt;
										mergeDay  = mergeDay + Integer.toHexString(orInt);
									}
								}
								recordDate = mergeDay;
							}
							datesStrArr.put(channel, recordDate);
	    				}
	    			}
	    		}
	    		
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	    	// Outside the try, so entries parsed before an exception are still stored.
	    	for(Map.Entry<Integer,String> entry : datesStrArr.entrySet()) {
	    		int channel = entry.getKey();
	    		PlaybackCgiRecordData.setRecordDateDataByChannel(channel, year, month, dayOfMonth, entry.getValue());	
	    	}
	    }

	  private void toGetDataByDate(int year, int month, int dayOfMonth, String content) {
		  	try {
                parseDateDataByChannel(year, month, dayOfMonth, content);
	  		} catch (Exception e) {
	  			e.printStackTrace();
	  		} 

	  }
}
