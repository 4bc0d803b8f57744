/*
 * Downloads images over HTTP through PelmetraLib, decodes them downscaled toward 320x240, and
 * keeps them in a map keyed by URL with a load timestamp, so requests within CacheTime reuse the
 * bitmap. fetchBitmap works synchronously on the caller's thread. fetchBitmapOnThread answers from
 * the cache, or else queues a task by URL that calls fetchBitmap and then reports completion
 * through the callback on the Handler's thread. The map and the task queue are static, so all
 * instances share them, and creating a second manager clears any pending tasks.
 */
package com.pelmetra.playback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.brimelin.homesysvideo.PelmetraLib;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCacheManager {
	
	/**
	 * Shared by every instance and locked on itself wherever it is read or written; it is only
	 * created in the constructor, so a manager must exist before any fetch.
	 */
	private static Map<String, BitmapCache> bitmapMap;
	private static TaskQueue GetBitmapQueueTask;
	private GetImageCallback getImageCallback;
	private String LoginAuth;
	/**
	 * Cache entry lifetime in milliseconds; 300000 is five minutes.
	 */
	private long CacheTime = 300000; 
	
	class BitmapCache
	{
		Bitmap bitmap;
		long time;
	}
	
	public interface GetImageCallback {
		public void cbGetImage();
    }
	
	public BitmapCacheManager()
	{
		if (bitmapMap == null)
			bitmapMap = new HashMap<String, BitmapCache>();
		if (GetBitmapQueueTask == null)
			GetBitmapQueueTask = new TaskQueue();
		else
			GetBitmapQueueTask.removeAllTask();
	}
	public void setGetImageCallback(GetImageCallback getImageCallback)
	{
		this.getImageCallback = getImageCallback;
	}
	
	public void setLoginAuth(String s)
	{
		LoginAuth = s;
		
	}
	/**
	 * Affects the expiry checks in both fetch paths; with 0, any entry older than one millisecond
	 * counts as stale.
	 */
	public void setCacheTimeh(long t)
	{
		CacheTime = t;
	}
	
	public Bitmap fetchBitmap(String url, boolean useCache)
	{
		synchronized (bitmapMap) {
			if (bitmapMap.containsKey(url))
			{
				BitmapCache cache = (BitmapCache)bitmapMap.get(url);
				// With useCache false, a cached entry is returned whatever its age; with true, a
				// stale one is dropped and refetched, e.g. with 300000 an entry 300001 ms old is
				// removed.
				if ((useCache) && (System.currentTimeMillis() - cache.time > CacheTime))
					bitmapMap.remove(url);
				else
					return cache.bitmap;
			}
		}
		
		// The download runs outside the lock so other threads can use the map meanwhile; two
		// callers for the same URL may both download, and the later put wins.
		try {
			Bitmap b = fetch(url);
			if (b != null)
			{
				BitmapCache bitmapCache = new BitmapCache();
				bitmapCache.bitmap = b;
				bitmapCache.time = System.currentTimeMillis();
				synchronized (bitmapMap) {
					bitmapMap.put(url, bitmapCache);
				}
			}
			
			// A null result is never cached, so a failed URL is fetched again on the next call.
			return b;
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public void fetchBitmapOnThread(final String urlString, boolean priority) {
		Bitmap b;
		b = null;
		synchronized (bitmapMap) {
			BitmapCache cache = bitmapMap.get(urlString);
			// An expired entry is left in the map here; the queued fetchBitmap call removes it
			// when the task runs.
			if (cache != null && System.currentTimeMillis() - cache.time <= CacheTime)
				b = cache.bitmap;
		}
		// On a cache hit the callback runs at once on the calling thread and receives no bitmap;
		// the receiver has to get the image through fetchBitmap.
		if (b != null)
		{
			if (getImageCallback != null)  
				getImageCallback.cbGetImage();
			return;
		}
		
		// The Handler binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, and cbGetImage runs there rather than on a worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (getImageCallback != null)  
					getImageCallback.cbGetImage();
			}
		};
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				Bitmap b = fetchBitmap(urlString, true);
				if (b != null) {
					Message message = handler.obtainMessage(1, b);
					handler.sendMessage(message);
				} else
					// allow the key to be queued again after a delay
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							GetBitmapQueueTask.removeTaskByKey(urlString);
						}
					}, 30000);
		    }
		};
		// A priority request moves any pending normal task for this URL into the priority list.
		if (priority)
			GetBitmapQueueTask.addTaskToPriority(urlString, task);
		else
			GetBitmapQueueTask.addTask(urlString, task);
  	}
	
   /**
    * Two passes: the first reads only the image dimensions without allocating pixels, the second
    * decodes using the computed sample size.
    */
   private Bitmap getBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {

	// First decode with inJustDecodeBounds=true to check dimensions
	final BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeByteArray(data, 0, data.length, options);

	// Calculate inSampleSize
	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	
	// Decode bitmap with inSampleSize set
	options.inJustDecodeBounds = false;

	return BitmapFactory.decodeByteArray(data, 0, data.length, options);

   }
   private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	// Raw height and width of image
	final int height = options.outHeight 	;
	final int width =  options.outWidth;
	int inSampleSize = 1;
	
	// The factor comes from the shorter side: 1280x720 against 320x240 gives round(720/240) = 3;
	// portrait 480x800 gives round(480/320) = 2.
	if (height > reqHeight || width > reqWidth) {
		if (width > height) {
		    inSampleSize = Math.round((float) height / (float) reqHeight);
		} else {
		    inSampleSize = Math.round((float) width / (float) reqWidth);
		}
	}
	
	return inSampleSize;
   }
	
	private Bitmap fetch(String url) throws MalformedURLException, IOException {
		Bitmap bitmap;

		byte[] data = PelmetraLib.GetHttpBitmap(url, LoginAuth);
		if (data != null)
		{
	    	// A response whose text contains "ERROR:" is treated as an error message instead of
	    	// image data and yields null.
	    	if( PelmetraLib.ByteToString(data).indexOf("ERROR:")==-1){
	    		int reqWidth = 320;
		    	int reqHeight = 240;
		    	bitmap = getBitmapFromByteArray(data, reqWidth, reqHeight);
	    	}
	    	else
	    	{
	    		bitmap = null;
	    	}
		}
		else
			bitmap = null;
		
	    return bitmap;
	}

	/**
	 * Runs keyed tasks on two paths; tasksHashMap, guarded by the tasks lock, rejects duplicate
	 * keys across both lists.
	 */
	class TaskQueue {

		private HashMap<String, Runnable> tasksHashMap = new HashMap<String, Runnable>();
		private LinkedList<Runnable> tasks = new LinkedList<Runnable>();
		private LinkedList<Runnable> priorityTasks = new LinkedList<Runnable>();
		private Runnable internalRunnable = new InternalRunnable();
		private Runnable priorityRunnable = new priorityRunnable();
		private Thread thread;
		private Thread priorityThread;

		private class InternalRunnable implements Runnable {
		    @Override
		    public void run() {
		        internalRun();
		    }
		}
		private class priorityRunnable implements Runnable {
		    @Override
		    public void run() {
		        priorityRun();
		    }
		}
		/**
		 * Shared by both worker loops; stop clears it for both, but each loop checks it only after
		 * its current wait returns.
		 */
		private boolean running = false;
		private ExecutorService GetBitmapThreadPool = Executors.newCachedThreadPool();
			 
		public TaskQueue() {
		}
		
		public void startPriority() {
		    // Because start also sets running, this usually only checks whether the priority
		    // thread exists; once it does, later calls do nothing.
		    if (!running || priorityThread == null) {
		        running = true;
		        priorityThread = new Thread(priorityRunnable);
		        priorityThread.setDaemon(true);
		        priorityThread.start();
		    }
		}

		public void start() {
		    if (!running || thread == null) {
		        running = true;
		        thread = new Thread(internalRunnable);
		        thread.setDaemon(true);
		        thread.start();
		    }
		}

		public void stop() {
		    running = false;
		}

		public void addTask(String key, Runnable run) {
			synchronized (tasks) {
				// Duplicate keys are ignored; notify wakes the worker blocked in getNextTask.
				if (tasksHashMap.get(key) == null)
				{
		        	tasksHashMap.put(key, run);
		        	tasks.addLast(run);
		            tasks.notify();
				}
			}
		    start();
		}
		
		public void addTaskToPriority(String key, Runnable run) {
			synchronized (tasks) {
				// If the key's task has already left the normal list, the removal fails, the key
				// stays registered and the block below adds nothing.
				if (tasksHashMap.get(key) != null)
				{
					if (tasks.remove(tasksHashMap.get(key)))
						tasksHashMap.remove(key);
				}
			}
			
			
			synchronized (tasks) {
				// Locks are taken in the order tasks then priorityTasks, the same order as
				// removeAllTask, so the two cannot deadlock each other.
				synchronized (priorityTasks) {
					if (tasksHashMap.get(key) == null)
					{
			        	tasksHashMap.put(key, run);
			        	priorityTasks.addLast(run);
			        	priorityTasks.notify();
					}
				}
			}
		    startPriority();
		}
		
		
		public void removeTaskByKey(String key)
		{
			synchronized (tasks) {
				// Only the normal list is searched; a priority task with this key remains queued,
				// though its key is freed.
				Runnable run =tasksHashMap.get(key);
				if (run != null)
					tasks.remove(run);
				tasksHashMap.remove(key);
			}
		}
		public void removeAllTask()
		{
			synchronized (tasks) {
				tasksHashMap.clear();
				tasks.clear();
				synchronized (priorityTasks) {
					priorityTasks.clear();
				}
			}
		}
		private Runnable getNextPriorityTask() {
		    synchronized (priorityTasks) {
		        // The loop also absorbs spurious wakeups; an interrupt clears running, but the
		        // loop keeps waiting until a task arrives.
		        while (priorityTasks.isEmpty()) {
		            try {
		                priorityTasks.wait();
		            } catch (InterruptedException ex) {
		                stop();
		            }
		        }
		        return priorityTasks.removeFirst();
		    }
			
		}
		
		private Runnable getNextTask() {
		    synchronized (tasks) {
		        while (tasks.isEmpty()) {
		            try {
		                tasks.wait();
		            } catch (InterruptedException ex) {
		                stop();
		            }
		        }
		        return tasks.removeFirst();
		    }
		}
		private void priorityRun() {
		    while (running) {
		        Runnable run = getNextPriorityTask();
		        try {
		        	// Priority tasks run concurrently on the cached pool; the one-second sleep
		        	// spaces out their starts.
		        	GetBitmapThreadPool.execute(run);
		        	Thread.sleep(1000);
		            Thread.yield();
		        } catch (Throwable t) {
		        }
		    }
		}

		private void internalRun() {
			while (running) {
		        Runnable run = getNextTask();
		        try {
		            // Normal tasks run one at a time, in order, on this thread; thrown errors are
		            // swallowed so the loop goes on.
		            run.run();
		            Thread.yield();
		        } catch (Throwable t) {
		        }
		      }
		}
	}
}
