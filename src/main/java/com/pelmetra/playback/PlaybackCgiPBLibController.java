/*
 * Runs playback commands for one playback view on a background worker thread, driving either a
 * native download/playback library (PBJNILib) or an RTSP playback library (PBRtspLib), chosen by
 * liveOO.IsSupportRtspPlayback. Each public setter wraps its work in a Runnable and adds it to the
 * static TaskQueue. Pause, play, stop and resolution first clear the pending tasks unless a load
 * or termination has blocked that through canRemoveTask. Loading a channel creates the libraries
 * when needed and records the loaded channel string per slot in channelSet; the other commands act
 * only when their slot has an entry. Results reach the caller through PBLibResultCallback only
 * while the Context's Activity is not finishing, and setTermination tears the libraries down and
 * can stop the worker.
 */
package com.pelmetra.playback;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.TypeDefine;

import java.util.LinkedList;

import push.plus.pelmetra.com.PBJNILib;
import push.plus.pelmetra.com.PBRtspLib;

public class PlaybackCgiPBLibController implements TypeDefine{
	private static final String TAG = "PlaybackCgiPBLibController";

    //region variables
	private int AudioChannel = 0;

	/**
	 * Speed step from 0 to 4, used by fast forward and rewind; setPlay resets it to 0.
	 */
	private int PlaySpeed = 0;

	/**
	 * Last audio on/off state applied; initRtspLib seeds it from liveOO, and each newly added
	 * channel gets it re-applied.
	 */
	private boolean AudioOn = false;

	/**
	 * Set by pause and stop; when it is true, a newly loaded or switched channel gets a pause
	 * queued behind the load.
	 */
	private boolean IsPaused = false;

	/**
	 * Set only by setStop; while it is true, fast forward and rewind keep the current speed
	 * instead of advancing it.
	 */
	private boolean IsStop = false;

	private boolean IsRewind = false;

	/**
	 * Picks the parent constant that initPbLib passes to the PBJNILib constructor.
	 */
	private boolean HD_MODE;

	/**
	 * Slot to channel string of the last successful load; an entry for the slot is required by
	 * every control command.
	 */
	private SparseArray<String> channelSet;

	/**
	 * Used only as the initial capacity of channelSet, not as a limit.
	 */
	private static final int MAX_PBLIB_SLOT = 36;

	/**
	 * Static, so shared by all instances. canStopTask lets a termination task stop the worker;
	 * canRemoveTask lets the setters clear pending tasks.
	 */
	private static boolean canStopTask = true, canRemoveTask = true;

	private PBJNILib mPBLib;

	private PBRtspLib mRTSPLib;

	/**
	 * Id "slot-StartTime" of the most recently requested load; queued loads compare their own id
	 * against it.
	 */
	private String tmpLoad = "";

	/**
	 * Static, so one worker thread serves every controller and commands from all instances run in
	 * submission order.
	 */
	private static TaskQueue PBJNILibTask;

	public String DownloadFilename;

	/**
	 * Chooses between the CGI channel base and control codes and the normal download ones for
	 * every PBJNILib call.
	 */
	public boolean IsCGIPB;

	private Context mContext;

	private PBLibResultCallback PBLibCallback;

	/**
	 * Each callback gets the library result, or -999 when the command was not sent; cbPlayFast and
	 * cbPlayRewind get a mode code derived from PlaySpeed rather than the speed itself.
	 */
	public interface PBLibResultCallback {
		void cbAudioChannel(int nResult, int Ch);
		void cbAudioSwitch(int nResult, boolean Audio);
		void cbPause(int nResult);
		void cbPlay(int nResult);
		void cbPlayFast(int nResult, int Speed);
		void cbPlayRewind(int nResult, int Speed);
		void cbPlaySeek(int nResult, String strDate);
		void cbStop(int nResult);
		void cbTermination(int nResult);
		void cbVideoSubChannel(int nResult, String channel);
	}
    //endregion

    //region constructor
	public PlaybackCgiPBLibController(Context context, LiveOO aOO, String DownLoad, boolean pIsCgi,
									  PBLibResultCallback PBCallback, boolean IsHD) {
		
		mContext = context;

		liveOO = aOO;

		DownloadFilename = DownLoad;

		IsCGIPB = pIsCgi;

		HD_MODE = IsHD;

		channelSet = new SparseArray<String>(MAX_PBLIB_SLOT);

		PBLibCallback = PBCallback;
		
		// Only the first instance creates the queue; later instances reuse it and its thread.
		if(PBJNILibTask == null) {
			PBJNILibTask = new TaskQueue();
		}
		
		// A pending termination checks this flag when it runs, so clearing it here keeps an older
		// controller's termination from stopping the worker this one needs.
		canStopTask = false;
    }
    //endregion

	private LiveOO liveOO;

	private void LOG(LL LV, String message) {
		PelmetraLib.LOG(LV, TAG, message);
	}

	/**
	 * Queued tasks read liveOO when they run, so a replacement also affects tasks that are already
	 * queued.
	 */
	public void setLiveOO(LiveOO Live){
		liveOO = Live;
	}

	/**
	 * Reports true when the RTSP stream format is 1 or 4, or the PBJNILib video type is 8 or 12.
	 * It reports false whenever the library for the active mode has not been created yet.
	 */
	public boolean isSupportVideoType() {
		boolean bRet = false;

		if(liveOO.IsSupportRtspPlayback) {
			if (mRTSPLib != null) {
				if(mRTSPLib.GetStreamFormat() == 1)
				{
					bRet = true;
				}
				if(mRTSPLib.GetStreamFormat() == 4)
				{
					bRet = true;
				}
			}
        }else{
            if(mPBLib != null) {
                if(mPBLib.nVideoType == 8) {
                    bRet = true;
                }
                if(mPBLib.nVideoType == 12) {
                    bRet = true;
                }
            }
        }

		return bRet;
	}

    //region setVideoSubChannel
	public void setVideoSubChannel(final int slot, final String strChannel, final String StartTime, final String EndTime, final boolean isForceReload) {
		// Every call overwrites the id, so loads queued earlier find a mismatch when they run and
		// do nothing.
		tmpLoad = "" + slot + "-" + StartTime;

		// While a load is queued or running, the pause, play, stop and resolution setters must not
		// clear the queue, or the load would be dropped. The most recent load sets this back to
		// true when it ends.
		canRemoveTask = false;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String ID = "" + slot + "-" + StartTime;

				// only the most recently requested load is carried out
				if (ID.equals(tmpLoad)) {
					int rt = changeVideoSubChannel(slot, strChannel, StartTime, EndTime, isForceReload);
					// A newer load requested while this one was running suppresses this load's
					// callback.
					if (PBLibCallback != null && isActivityRunning() && ID.equals(tmpLoad)) {
						PBLibCallback.cbVideoSubChannel(rt, strChannel);
					}
				}
				// Only the latest load re-enables clearing. Example: loads for slot 0 at times A
				// then B; the A task sees tmpLoad "0-B", skips and leaves canRemoveTask false; the
				// B task loads and sets it true.
				if (ID.equals(tmpLoad)) {
					canRemoveTask = true;
				}
			}
		};

		PBJNILibTask.addTask(runnable);
	}
    //endregion

	public void setAudioChannel(final int slot, final boolean isAudioOn, final int audioChannel) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// This also requires mPBLib in RTSP mode. Without a loaded slot it reports -999
				// through cbAudioChannel.
				if(mPBLib != null
						&& channelSet.get(slot) != null) {

					if(AudioOn != isAudioOn) {
						LOG(LL.I,"222 switchAudio(slot=" + slot + ", isAudioOn=" + isAudioOn);
						int rt = switchAudio(slot,isAudioOn);
						// The cache takes the requested value whatever rt was, so repeating the
						// same request sends nothing.
						AudioOn = isAudioOn;

						if (PBLibCallback != null && isActivityRunning()) {
							PBLibCallback.cbAudioSwitch(rt, AudioOn);
						}
					}

					if(AudioChannel != audioChannel) {
						LOG(LL.I,"222 changeAudioChannel(slot="+slot+", audioChannel="+audioChannel);
						int rt = changeAudioChannel(slot, audioChannel);
						AudioChannel = audioChannel;
						if (PBLibCallback != null && isActivityRunning()) {
							PBLibCallback.cbAudioChannel(rt, AudioChannel);
						}
					}
				}
                else{
					if (PBLibCallback != null && isActivityRunning()) {
						PBLibCallback.cbAudioChannel(-999, AudioChannel);
					}
                }
			}
		};

		PBJNILibTask.addTask(run);

	}

	/**
	 * RTSP: acts only when the slot's channel string has no comma past index 0, and sends a source
	 * mode of record or pc. PBJNILib: sends the resolution control with 2592x1944 for high and
	 * 800x600 for low.
	 */
	void setResolutionControl(final int slot, final boolean HighResolution) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (liveOO.IsSupportRtspPlayback && mRTSPLib != null
						&& channelSet.get(slot) != null) {
					String ID = channelSet.get(slot);
					if (ID.indexOf(",") < 1) {
						String mode = "source\nsource:" + (HighResolution ? "record" : "pc");
						LOG(LL.D, ">>> Set Resolution >>> mRTSPLib.SetPlayModeStr() source:" + (HighResolution ? "record" : "pc") );
						mRTSPLib.SetPlayModeStr(mode);
					}
				} else if (mPBLib != null && channelSet.get(slot) != null) {
					// The library channel is the slot plus a base, e.g. slot 2 maps to base+2,
					// with the base depending on CGI mode.
					int ch = IsCGIPB ? slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE : slot + mPBLib.AVCPB_DOWN_CH_BASE;
					int res_w, res_h;
					if (HighResolution) {
						res_w = 2592;
						res_h = 1944;
					} else {
						// Lo-res.
						res_w = 800;
						res_h = 600;
					}
					LOG(LL.D, ">>> Res >>> mPBLib.AVCPB_DL_Control(" + ch + ", " + res_w + ", " + res_h + ")");
					int nResult = mPBLib.AVCPB_DL_Control(ch, mPBLib.AVCPB_CGIPLAYCONTROL_RESOLUTIONCTRL, res_w, res_h);
					LOG(LL.D, ">>> Res >>> mPBLib.AVCPB_DL_Control(" + ch + ", " + res_w + ", " + res_h + ") -> " + nResult);
				}

			}
		};

		// Dropping pending tasks lets this command run right after the current one; this is
		// skipped while a load or termination is pending.
		if(canRemoveTask){
			PBJNILibTask.removeAllTask();
		}

		PBJNILibTask.addTask(run);
	}

	/**
	 * Both paths set IsPaused even if the library call fails.
	 */
	public void setPause(final int slot) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int nResult = -999;
				if (liveOO.IsSupportRtspPlayback && mRTSPLib != null
						&& channelSet.get(slot) != null) {
					nResult = mRTSPLib.SetPlayModeStr("pause");
					IsPaused = true;
				} else if (mPBLib != null && channelSet.get(slot) != null) {
					if (IsCGIPB) {
						nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE, mPBLib.AVCPB_CGIPLAYCONTROL_PAUSE, 0, 0);
					}else{
						nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_DOWN_CH_BASE, mPBLib.AVCPB_PLAYCONTROL_PAUSE, mPBLib.AVCPB_PLAYDIRECTION_NULL, mPBLib.AVCPB_PLAYSPEED_NULL);
					}
					IsPaused = true;
				}

				if (PBLibCallback != null && isActivityRunning()) {
					PBLibCallback.cbPause(nResult);
				}
			}
		};
		
		// Same clearing rule as in setResolutionControl.
		if(canRemoveTask){
			PBJNILibTask.removeAllTask();
		}

		PBJNILibTask.addTask(run);
	}

	/**
	 * Sends nothing to either library: it only marks the state paused and stopped, and always
	 * reports -999.
	 */
	public void setStop(final int slot) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int nResult = -999;
				if (liveOO.IsSupportRtspPlayback && mRTSPLib != null
						&& channelSet.get(slot) != null) {
					IsPaused = true;
					IsStop = true;
				} else if (mPBLib != null && channelSet.get(slot) != null) {
					IsPaused = true;
					IsStop = true;
				}

				if (PBLibCallback != null && isActivityRunning()) {
					PBLibCallback.cbStop(nResult);
				}
			}
		};

		if(canRemoveTask){
			PBJNILibTask.removeAllTask();
		}

		PBJNILibTask.addTask(run);
	}

	/**
	 * A successful or failed send alike resets speed to 0 and clears the pause, rewind and stop
	 * flags.
	 */
	public void setPlay(final int slot) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int nResult = -999;
				if (liveOO.IsSupportRtspPlayback && mRTSPLib != null
						&& channelSet.get(slot) != null) {
					nResult = mRTSPLib.SetPlayModeStr("play");

					PlaySpeed = 0;
					IsPaused = false;
					IsRewind = false;
					IsStop = false;
				} else if (mPBLib != null && channelSet.get(slot) != null) {
					if (IsCGIPB) {
						nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE, mPBLib.AVCPB_CGIPLAYCONTROL_PLAY, 0, 0);
					}else{
						nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_DOWN_CH_BASE, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NORMAL_TIMES);
					}

					PlaySpeed = 0;
					IsPaused = false;
					IsRewind = false;
					IsStop = false;
				}

				if (PBLibCallback != null && isActivityRunning()) {
					PBLibCallback.cbPlay(nResult);
				}
			}
		};

		if(canRemoveTask){
			PBJNILibTask.removeAllTask();
		}

		PBJNILibTask.addTask(run);
	}

	/**
	 * Not preceded by a queue clear, so repeated presses queue up and each one advances the speed.
	 */
	public void setPlayFast(final int slot) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int nResult = -999;
				if (liveOO.IsSupportRtspPlayback && mRTSPLib != null
						&& channelSet.get(slot) != null) {
					IsPaused = false;
					IsStop = false;
					IsRewind = false;
					nResult = mRTSPLib.SetPlayModeStr("ff");
				} else if (mPBLib != null && channelSet.get(slot) != null) {
					// Paused and not stopped: steps forward once (PLAYSTEP on the normal path)
					// without changing PlaySpeed.
					if(IsPaused && !IsStop){
						if (IsCGIPB) {
							nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE, mPBLib.AVCPB_CGIPLAYCONTROL_FORWARD, 0, 0);
						}else{
							nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_DOWN_CH_BASE, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);
						}
					}else {
						// From forward play, speed advances and wraps 4 to 1, e.g. 0 after
						// setPlay, then 1, 2, 3, 4, 1; while stopped it is kept. Coming from
						// rewind it restarts at 1.
						if (!IsRewind) {
							if (!IsStop) {
								PlaySpeed++;
							}

							if (PlaySpeed > 4) {
								PlaySpeed = 1;
							}
						} else {
							PlaySpeed = 1;
						}

						if (IsCGIPB) {
							// The CGI control takes no speed argument; speed 0 is bumped to 1 only
							// so the reported mode is not 17.
							if (PlaySpeed == 0) {
								PlaySpeed++;
							}

							nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE, mPBLib.AVCPB_CGIPLAYCONTROL_FORWARD, 0, 0);
						}else{
							nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_DOWN_CH_BASE, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, PlaySpeed);
						}

						IsPaused = false;
						IsStop = false;
					}
					IsRewind = false;
				}

				// Maps PlaySpeed 0 to 4 onto mode codes 17, 6, 7, 8 and 9; the RTSP path reports
				// nothing.
				if(!liveOO.IsSupportRtspPlayback && PBLibCallback != null && isActivityRunning()) {
					int command = 0;
					if(PlaySpeed == 0){
						command = 17;
					}else if(PlaySpeed == 1){
						command = 6;
					}else if(PlaySpeed == 2){
						command = 7;
					}else if(PlaySpeed == 3){
						command = 8;
					}else if(PlaySpeed == 4){
						command = 9;
					}
					LOG(LL.D,"setPlayFast(): playMode = " + command);
					PBLibCallback.cbPlayFast(nResult, command);
				}

			}
		};

		// Logged when the task is queued, so it shows the speed before the task changes it.
		LOG(LL.D,"setPlayFast(): PlaySpeed = " + PlaySpeed);
		PBJNILibTask.addTask(run);
	}

	public void setPlayRewind(final int slot) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int nResult = -999;
				if (liveOO.IsSupportRtspPlayback && mRTSPLib != null
						&& channelSet.get(slot) != null) {
					IsPaused = false;
					IsStop = false;
					IsRewind = true;
					nResult = mRTSPLib.SetPlayModeStr("rew");
				} else if (mPBLib != null && channelSet.get(slot) != null) {

					// Paused and not stopped: steps backward once without changing PlaySpeed.
					if(IsPaused && !IsStop){
						if (IsCGIPB) {
							nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE, mPBLib.AVCPB_CGIPLAYCONTROL_REWIND, 0, 0);
						}else{
							nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_DOWN_CH_BASE, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);
						}
					}else {
						// While already rewinding, speed advances and wraps 4 to 0; coming from
						// forward play it starts at 0. Example after setPlay: 0, then 1, 2, 3, 4,
						// 0.
						if (IsRewind) {
							if (!IsStop) {
								PlaySpeed++;
							}

							if (PlaySpeed > 4) {
								PlaySpeed = 0;
							}
						} else {
							PlaySpeed = 0;
						}

						if (IsCGIPB) {
							// Unlike the normal path, which can send speed 0, CGI lifts 0 to 1.
							if (PlaySpeed == 0) {
								PlaySpeed++;
							}

							nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE, mPBLib.AVCPB_CGIPLAYCONTROL_REWIND, 0, 0);
						}else{
							nResult = mPBLib.AVCPB_DL_Control(slot + mPBLib.AVCPB_DOWN_CH_BASE, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_REWIND, PlaySpeed);
						}

						IsPaused = false;
						IsStop = false;
					}
					IsRewind = true;
				}

				// Maps PlaySpeed 0 to 4 onto mode codes 18, 12, 13, 14 and 15; the RTSP path
				// reports nothing.
				if(!liveOO.IsSupportRtspPlayback && PBLibCallback != null && isActivityRunning()) {
					int command = 0;
					if(PlaySpeed == 0){
						command = 18;
					}else if(PlaySpeed == 1){
						command = 12;
					}else if(PlaySpeed == 2){
						command = 13;
					}else if(PlaySpeed == 3){
						command = 14;
					}else if(PlaySpeed == 4){
						command = 15;
					}
					LOG(LL.D,"setPlayRewind(): playMode = " + command);
					PBLibCallback.cbPlayRewind(nResult, command);
				}

			}
		};

		PBJNILibTask.addTask(run);
	}

	/**
	 * Only the RTSP path sends the seek string; otherwise -999 is reported together with the
	 * requested date-time text.
	 */
	public void setPlaySeek(final int slot,
			final String strRtspSeekParam,
			final String strRtspSeekDateTime) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int nResult = -999;
				if (liveOO.IsSupportRtspPlayback && mRTSPLib != null
						&& channelSet.get(slot) != null) {
					nResult = mRTSPLib.SetPlayModeStr(strRtspSeekParam);
				}

				if (PBLibCallback != null && isActivityRunning()) {
					LOG(LL.D,"PLAY_SEEK setPlaySeek(): strSeek = "+ strRtspSeekDateTime);
					PBLibCallback.cbPlaySeek(nResult, strRtspSeekDateTime);
				}
			}
		};

		PBJNILibTask.addTask(run);
	}

	public void setTermination(final int slot, final boolean Reload) {
		// Blocks other setters from clearing the queue until this task has run.
		canRemoveTask = false;
		canStopTask = true;
		Runnable run = new Runnable() {
			@Override
			public void run() {
				int nResult = -999;
				// The PBJNILib teardown runs before the callback; the RTSP library is released
				// afterwards, and only when no reload follows.
				if (mPBLib != null) {
					nResult = setDestroy(slot);
				}
	
				if (PBLibCallback != null && isActivityRunning()) {
					PBLibCallback.cbTermination(nResult);
				}

				if(liveOO.IsSupportRtspPlayback && mRTSPLib != null) {
					if (!Reload) {
						mRTSPLib.DeInit();
						mRTSPLib = null;
					}
				}

				// stop() only clears the running flag, so the worker exits after this task and a
				// later addTask starts a new thread. A controller constructed in the meantime
				// clears canStopTask and keeps the worker alive.
				if(canStopTask) {
					PBJNILibTask.stop();
				}
				canRemoveTask = true;
			}
		};

		// Drops every pending task, loads included, so the termination runs next.
		PBJNILibTask.removeAllTask();
		PBJNILibTask.addTask(run);
	}

	/**
	 * Runs on the caller's thread, not the queue, and reaches whichever libraries exist now.
	 */
	public void SetPassAll(boolean pAll) {
		if (mPBLib != null) {
			mPBLib.SetPassAll(pAll);
		}
		if (mRTSPLib != null) {
			mRTSPLib.SetPassAll(pAll);
		}
	}

	/**
	 * First-in first-out queue consumed by one daemon thread; addTask starts that thread whenever
	 * it is not running.
	 */
	static class TaskQueue {
		private final String TAG = "TaskQueue";
		private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
		private volatile boolean running;
		private volatile Thread thread;
		private Runnable internalRunnable;
	
		TaskQueue() {
			internalRunnable = new InternalRunnable();
		}
	
		/**
		 * Creates a thread only when none is marked running, so repeated calls share one worker.
		 */
		public synchronized void start() {
			if (!running) {
				thread = new Thread(internalRunnable);
				thread.setDaemon(true);
				running = true;
				thread.start();
			}
		}
	
		/**
		 * Not synchronized; the worker finishes its current task and leaves the loop at the next
		 * check.
		 */
		public void stop() {
			running = false;
		}
	
		private class InternalRunnable implements Runnable {
			@Override
			public void run() {
				internalRun();
			}
		}
	
		/**
		 * Appends, wakes a waiting worker, then starts a thread if the queue was stopped.
		 */
		void addTask(Runnable runnable) {
			synchronized (tasks) {
				tasks.addLast(runnable);
				tasks.notify();
			}
			start();
		}

		/**
		 * Removes only pending tasks; a task already running is unaffected.
		 */
		void removeAllTask() {
			synchronized (tasks) {
				tasks.clear();
			}
		}

		/**
		 * Waits at most once; if woken with an empty queue, poll returns null and internalRun
		 * loops again. An interrupt stops the queue.
		 */
		private Runnable getNextTask() {
			synchronized (tasks) {
				if (tasks.isEmpty()) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						Log.e(TAG, "Task interrupted", e);
						stop();
					}
				}
				return tasks.poll();
			}
		}
	
		private void internalRun() {
			// The identity check makes an older thread exit once start() has replaced it.
			while (running && thread == Thread.currentThread()) {
				Runnable run = getNextTask();
				if (run == null) {
					continue;
				}
				// A throwing task is logged and the worker continues with the next one.
				try {
					run.run();
					Thread.yield();
				} catch (Throwable t) {
					Log.e(TAG, "Task threw an exception", t);
				}
			}
		}
	}

	/**
	 * Returns 0 when no PBJNILib exists.
	 */
	public int GetAudioSamplesPerSec() {
		if(mPBLib != null) {
			return mPBLib.nAudioSamplesPerSec;
		}
		return 0;
	}

	public int GetAudioBitsPerSample() {
		if(mPBLib != null) {
			return mPBLib.wAudioBitsPerSample;
		}
		return 0;
	}

	//=======================================================================
	// Controlling inner method.
	//=======================================================================
	private synchronized int initPbLib() {
		// Returns 1 on success and 999 if the library already exists. Any other value means
		// PB_Init failed and mPBLib is null again. HD mode makes the library with parent
		// PARENT_HD_CGI, otherwise with PARENT_CGI.
		int nResult = 999;

		if(mPBLib == null) {
			LOG(LL.V,"initPbLib() mPBLib==null");

			int parent = PBJNILib.PARENT_CGI;
			if (HD_MODE) {
				parent = PBJNILib.PARENT_HD_CGI;
			}

			mPBLib = new PBJNILib(mContext, parent);
			if(IsCGIPB) {
				// CGI playback downloads with bKeepFile 0; normal download sets it to 1.
				mPBLib.bKeepFile = 0;
				mPBLib.bDownloadMethod = mPBLib.DOWNLOAD_MODE_CGI_PB;
			}else{
				mPBLib.bKeepFile = 1;
				mPBLib.bDownloadMethod = mPBLib.DOWNLOAD_MODE_NORMAL;
			}

			mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();

			mPBLib.nPreferredDLResW = liveOO.PbDownResWidth;
			mPBLib.nPreferredDLResH = liveOO.PbDownResHeight;

			mPBLib.CPUCoreCount = PelmetraLib.getNumCores();

			LOG(LL.V,"mPBLib.PB_Init()");
			nResult = mPBLib.PB_Init();
			LOG(LL.V,"mPBLib.PB_Init() --> " + nResult);
			LOG(LL.V,"[Plus] Preferred DL Res => " + mPBLib.nPreferredDLResW + "x" + mPBLib.nPreferredDLResH);

			// A failed init leaves mPBLib null, so the next load tries again.
			if(nResult != 1) {
				LOG(LL.D,"mPBLib.PB_Init() = " + nResult + ", so PB_Deinit()");
				mPBLib.PB_Deinit();
				mPBLib = null;
			}
		}else{
			nResult = 999;
			LOG(LL.W,"PBJNILib is Initialed");
		}

		return nResult;
	}

	/**
	 * Returns 1 on success and 999 when the library already exists; any other value means Init
	 * failed and mRTSPLib is null again.
	 */
	private synchronized int initRtspLib() {
		int nResult = 999;

		if(mRTSPLib == null) {
			LOG(LL.V,"initRtspLib() mRTSPLib==null");
			mRTSPLib = new PBRtspLib(mContext, liveOO);
	
			nResult = mRTSPLib.Init();
			LOG(LL.V,"mRTSPLib.Init() --> " + nResult);
			// Audio starts on when AudioEnable is the string "true" or audio mute is supported.
			AudioOn = liveOO.AudioEnable.equals("true") || liveOO.IsSupportAudioMute;
			if(nResult != 1) {
				mRTSPLib.DeInit();
				mRTSPLib = null;
			}
		}else{
			nResult = 999;
			LOG(LL.W,"PBRtspLib is Initialed");
		}
		
		return nResult;
	}
	
	/**
	 * Stops the slot's download channel, removes it, deinitialises the library and forgets the
	 * slot. It returns the PB_Deinit result, and mPBLib ends up null unless an exception was
	 * caught and logged.
	 */
	private synchronized int setDestroy(int slot) {
		int nResult = 0;

		try {
			LOG(LL.D,"mPBLib setDestroy()");
			if(mPBLib != null)
			{
				int channel;
				if (IsCGIPB) {
					channel = slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE;
				} else {
					channel = slot + mPBLib.AVCPB_DOWN_CH_BASE;
				}

				nResult = mPBLib.AVCPB_DL_Stop(channel);
				LOG(LL.V,"mPBLib.AVCPB_DL_Stop Channel = " + channel + ", nResult = "+ nResult);
				
				mPBLib.AVCPB_Remove();
				LOG(LL.V,"mPBLib.AVCPB_Remove() = "+ nResult);
	
				nResult = mPBLib.PB_Deinit();
				LOG(LL.V,"mPBLib.PB_Deinit() = "+ nResult);

				channelSet.remove(slot);
			}
			mPBLib = null;
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "mPBLib setDestroy()", e);
		}
		
		return nResult;
	}
	
	/**
	 * Exact match against a comma-separated list, e.g. "1,2,3" contains "2" but not "12"; a null
	 * or empty list matches nothing.
	 */
	private boolean isInChannelRange(String Set, String strChannel) {
		if(Set==null || Set.equals(""))
			return false;

		String[] sChannel = Set.split(",");
	
		for (int j=0; j<sChannel.length; j++)
		{
			if(strChannel.equals(sChannel[j]) == true) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Creates missing libraries first and returns -999 if either init fails. After that it either
	 * loads the slot fresh, switches the sub channel in place, or destroys and reloads.
	 */
	private synchronized int changeVideoSubChannel(int slot, String chTargetSubChannelString, String startTime, String endTime, boolean isForceReload) {

		LOG(LL.V,"@@@@@@@@@@@ changeVideoSubChannel slot = " + slot + " , strChannel = " + chTargetSubChannelString);
		int nResult = 0;
		if(mPBLib == null) {
			nResult = initPbLib();
			if (nResult != 1) {
				return -999;
			}
		}

		if(liveOO.IsSupportRtspPlayback && mRTSPLib == null) {
			nResult = initRtspLib();
			if (nResult != 1) {
				return -999;
			}
		}

		if(mPBLib != null) {
			String sCh = channelSet.get(slot);
			// In RTSP mode every request takes the load path, even when the slot is already
			// loaded.
			if(sCh==null || liveOO.IsSupportRtspPlayback){
				LOG(LL.V,"@@@@@@@@@@@ sCh == null, slot = "+slot+" >>> addVideoSubChannel");
				LOG(LL.V,"@@@@@@@@@@@ strChannel="+chTargetSubChannelString + ", StartTime="+startTime);
				nResult = addVideoSubChannel(slot,chTargetSubChannelString,startTime, endTime);
				LOG(LL.V,"@@@@@@@@@@@ addVideoSubChannel, nResult = "+nResult);
				if(nResult == 1){
					LOG(LL.E,"@@@@@@@@@@@ addVideoSubChannel, channelSet.put => "+chTargetSubChannelString);
					// channelSet keeps the string given at load time; in-place switches leave it
					// unchanged, so later switches are checked against that original list.
					channelSet.put(slot, chTargetSubChannelString);


					if(IsPaused) {
						// Queues a pause behind the current task rather than pausing now;
						// canRemoveTask is still false during a load, so this does not clear the
						// queue.
						setPause(slot);
                    }
				}
			}else{
				// switch sub channel in place, otherwise tear down and reload
				if (IsCGIPB && isInChannelRange(sCh, chTargetSubChannelString) && !isForceReload) {

					if(IsCGIPB) {
						mPBLib.chTargetSubChannelString = chTargetSubChannelString;

						nResult = mPBLib.AVCPB_DL_ExtraControl(slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE, mPBLib.AVCPB_EXC_VIDEO_SUB_CHANNEL, 0);
						if (nResult == 1 && IsPaused) {
							setPause(slot);
						}
						
						LOG(LL.V,"mPBLib.AVCPB_DL_ExtraControl = " + nResult);

						// Audio state is re-applied after the switch, and the channel only when
						// one has been chosen.
						if (AudioOn) {
							LOG(LL.I,"000 switchAudio(slot="+slot+", AudioOn=true");
							switchAudio(slot, AudioOn);
							if (AudioChannel > 0) {
								LOG(LL.I,"000 changeAudioChannel(slot="+slot+", AudioChannel="+AudioChannel);
								changeAudioChannel(slot, AudioChannel);
							}
						}
					}
				} else {
					LOG(LL.V,"isInChannelRange =" + isInChannelRange(sCh, chTargetSubChannelString));
					LOG(LL.V,"isForceReload =" + isForceReload);
					// setDestroy nulls mPBLib and removes the slot, so the recursive call
					// re-creates the library and takes the load path, which ends the recursion
					// after one level.
					setDestroy(slot);
					nResult = changeVideoSubChannel(slot,chTargetSubChannelString,startTime,endTime,isForceReload);
				}
			}
		}

		return nResult;
	}

	private synchronized int addVideoSubChannel(int slot, String chTargetSubChannelString, String chStartDateTime, String chEndDateTime) {
		LOG(LL.D,"$$$ addVideoSubChannel(strChannel="+chTargetSubChannelString+", StartTime="+chStartDateTime+")");

		int nResult = 0;

		if(liveOO.IsSupportRtspPlayback) {
			// Once logged in, the channel is switched with the high-resolution flag; otherwise
			// login uses the start time with every '/', space and ':' removed, e.g. "12:30:00"
			// becomes "123000".
			if(mRTSPLib.IsLoginOk()){
				nResult = mRTSPLib.SetRtspPbCtrl(chTargetSubChannelString,PlaybackCgi.HighResolutionFlag ? 1 : 0);
			}else{
				String startTime = chStartDateTime;
				startTime = startTime.replace("/","");
				startTime = startTime.replace(" ","");
				startTime = startTime.replace(":","");
				nResult = mRTSPLib.Login(chTargetSubChannelString, startTime);
			}
		}else{
			mPBLib.bChannel = 0;
			mPBLib.chTargetSubChannelString = chTargetSubChannelString;
			mPBLib.dwHDDLimitSize = 5;
			mPBLib.nOutputRegionWidth = 0;
			mPBLib.nOutputRegionHeight = 0;
			mPBLib.chDownloadFilename = DownloadFilename;

			mPBLib.chUsername = liveOO.Username;
			mPBLib.chPassword = liveOO.Password;
			mPBLib.chIPaddress = liveOO.IP;
			// Port must be a decimal string; otherwise parseInt throws NumberFormatException.
			mPBLib.wPort = Integer.parseInt(liveOO.Port);
			mPBLib.chStartDateTime=chStartDateTime;
			mPBLib.chEndDateTime=chEndDateTime;
			mPBLib.bHDDNum = 255;

			LOG(LL.D,"$$$ VideoUser="+liveOO.Username);
			LOG(LL.D,"$$$ VideoPass=****");
			LOG(LL.D,"$$$ VideoIp="+liveOO.IP);
			LOG(LL.D,"$$$ VideoPort="+liveOO.Port);
			LOG(LL.D,"$$$ sTime="+chStartDateTime);
			LOG(LL.D,"$$$ eTime="+chEndDateTime);
			LOG(LL.D,"$$$ mPBLib.chTargetSubChannelString="+mPBLib.chTargetSubChannelString+" ==========================");

			int ch;
			if(IsCGIPB) {
				ch = slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE;
				mPBLib.bKeepFile = 0;
				mPBLib.bDownloadMethod = mPBLib.DOWNLOAD_MODE_CGI_PB;
			}else{
				ch = slot + mPBLib.AVCPB_DOWN_CH_BASE;
				mPBLib.bKeepFile = 1;
				mPBLib.bDownloadMethod = mPBLib.DOWNLOAD_MODE_NORMAL;
			}

			LOG(LL.D,"mPBLib.AVCPB_Add(Channel=" + ch + ") ==========");
			nResult = mPBLib.AVCPB_DL_Add(ch);
			LOG(LL.D,"mPBLib.AVCPB_Add(Channel=" + ch + ") => "+nResult);
		}

		// A successful add re-applies audio state; channel 0 means unset and is forced to 1.
		if(nResult == 1){
			LOG(LL.I,"111 switchAudio(slot="+slot+", AudioOn="+AudioOn);
			switchAudio(slot,AudioOn);

			LOG(LL.I,"111 AudioChannel="+AudioChannel);
			if(AudioChannel > 0){
				LOG(LL.I,"111 changeAudioChannel(slot="+slot+", AudioChannel="+AudioChannel+")");
				changeAudioChannel(slot, AudioChannel);
			}else{
				LOG(LL.I,"111 changeAudioChannel(slot="+slot+", AudioChannel=1) force!!!");
				changeAudioChannel(slot, 1);
			}
		}

		return nResult;
	}

	/**
	 * Runs on the caller's thread under the instance lock, not through the queue.
	 */
	public synchronized void SetRtspAudioChCmd() {
		if(liveOO.IsSupportRtspPlayback) {
			if (mRTSPLib != null) {
				mRTSPLib.SetAudioChCmd();
			}
		}
	}
	
	private synchronized int switchAudio(int slot, boolean isAudioOn) {
		LOG(LL.I,"***** switchAudio(slot="+slot+", isAudioOn="+isAudioOn+") *******");
		int nResult;

		if(liveOO.IsSupportRtspPlayback) {
			nResult = mRTSPLib.SetAudioOn(isAudioOn);
			LOG(LL.D,">>>> set AudioOn => "+isAudioOn);
		}else {
			int ch;
			if (IsCGIPB) {
				ch = slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE;
			} else {
				ch = slot + mPBLib.AVCPB_DOWN_CH_BASE;
			}
			LOG(LL.I,"***** Channel = " + ch);
			
			// AVControl code 3 turns audio on and code 2 turns it off, as the log lines state.
			if(isAudioOn) {
				nResult = mPBLib.AVCPB_DL_AVControl(ch, 3, 0, 0);
				LOG(LL.D,"***** Audio On!!! AVCPB_DL_AVControl("+ch+", 3, 0, 0); -> "+nResult);
			}else {
				nResult = mPBLib.AVCPB_DL_AVControl(ch, 2, 0, 0);
				LOG(LL.D,"***** Audio Off!!! AVCPB_DL_AVControl("+ch+", 2, 0, 0); -> "+nResult);
			}
		}
		
		return nResult;
	}
	
	private synchronized int changeAudioChannel(int slot, int ch) {
		LOG(LL.I,"***** changeAudioChannel(slot="+slot+", ch="+ch+") *******");
		int nResult;
		
		if(liveOO.IsSupportRtspPlayback) {
			nResult = mRTSPLib.SetAudioChannel(ch);
			LOG(LL.D,">>>> set Audio ch => "+ch);
		}else{
			int channel;
			if (IsCGIPB) {
				channel = slot + mPBLib.AVCPB_CGI_DOWN_CH_BASE;
			} else {
				channel = slot + mPBLib.AVCPB_DOWN_CH_BASE;
			}
			LOG(LL.I,"***** Channel = " + channel);
			
			LOG(LL.I,"***** Change Audio Channel!!! ch =  " + ch + ";");
			nResult = mPBLib.AVCPB_DL_ExtraControl(channel , mPBLib.AVCPB_EXC_AUDIO_SUB_CHANNEL, ch );
			LOG(LL.I,"***** Change Audio Channel!!! ch =  " + ch + "; ->"+nResult);
		}
		
		return nResult;
	}

    /**
     * True when no RTSP library exists, so callers waiting for a login response do not block.
     */
    public boolean IsHasLoginResponse() {
        return mRTSPLib == null || mRTSPLib.IsHasLoginResponse();
    }

	/**
	 * Casts the Context to Activity, so a non-Activity context throws ClassCastException; a null
	 * context counts as not running.
	 */
	private boolean isActivityRunning() {
		if (mContext != null) {
			return !((Activity) mContext).isFinishing();
		}else{
			return false;
		}
	}

}
