/*
 * Runs live video for a grid of device slots: a slot index (devId) selects an entry in the
 * parallel state arrays, the native live library names the same slot devId+1, and each decoder
 * slot is MAX_CH*devId+channel. StartHdLive fetches login info when needed, LiveRTSPConnect sets
 * the default layout and URL, and LiveLoginTask logs in off the main thread; the library then
 * reports through the callback built in initLiveLib, whose resize, video and audio entries drive
 * __ResizeImage, VideoStreamImage and AudioStream. Decoded frames are copied into per-channel
 * bitmaps and handed to the parent's draw handler, while audio passes through a five-slot ring
 * played by a handler. setDVRCH switches between one channel and paged cut layouts by sending
 * channel lists to the library. Logout waits on the last callback code in mMsg before cleanup, and
 * onDestroy releases the shared decoders and library once the last logged-in slot finishes, or at
 * once if none was logged in.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmetra.HwDecode.DecoderMediaCodec;
import com.pelmetra.NATT.NATTJNILib;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewHd_Live implements TypeDefine
{
	/**
	 * Per-slot flags indexed by devId: bConn marks a slot as taken from StartHdLive on, bConnOK is
	 * set only when LiveLoginTask gets 1 back from Login, and bStandBy marks a slot parked after a
	 * connection error. The frame and resize paths skip a slot unless all three say it is live.
	 */
	public boolean[] bConn, bConnOK, bStandBy, needKeepCamFixed, HasLoginResponse;
	public LiveJNILib mLiveLib;
	/**
	 * Per-slot value passed as the second argument of Logout in LiveLogoutHandler.
	 */
	public int[] ManualFreeFlag;
	/**
	 * Last width, height and stream format seen for each slot and channel; VideoStreamImage
	 * compares them with the library's current values and remakes the channel bitmap when any of
	 * them differs.
	 */
	public int[][] LibBmpWidth, LibBmpHeight, LibBmpFormat;
	/**
	 * Decode targets, one ARGB_8888 bitmap per slot and channel, created on resize and filled by
	 * copyPixelsFromBuffer; ReleaseAllObj sets the table to null.
	 */
	public Bitmap[][] bitmapNVR;
	/**
	 * Stream statistics copied from the library on each frame while the parent's DevInfoFlag is
	 * set; getQualityStr turns infoQuality into text.
	 */
	public int[] infoQuality, infoOnlineUser;
	public String[] infoServerTime;
	public LiveViewHd parent;
	/**
	 * Last NATT event per slot from setNattTransferInfo; a non-zero value makes NattPolling post
	 * message 1013.
	 */
	public int[] nattEvent;
	/**
	 * Latest remaining time and quotas per slot; SysCurrentTime records when the remaining time
	 * last changed value, not when it was last reported.
	 */
	private long[] nattCurrentRemainingTime, nattCurrentRemainingQuota, nattMyRemainingQuota, SysCurrentTime;
	/**
	 * One-shot guards so the quota-exhausted and buddy-quota toasts appear once per slot.
	 */
	public boolean[] showQuotaRunOutFlag, showUsingBuddyQuotaFlag;
	/**
	 * DecoderNvrNotFirstTime marks channels whose decoder a resize has set up, so the next resize
	 * deinitialises first; WaitForIFrame makes a cell discard frames until an I-frame;
	 * DecodeSkipCnt counts decoded frames still to be dropped.
	 */
	private boolean[][] DecoderNvrNotFirstTime, WaitForIFrame;
	private int[][] DecodeSkipCnt;
	private Context mContext;
	/**
	 * Number of slots in the AudioData ring shared by AudioStream and handlerLiveAudio.
	 */
	private static final int AUDIO_QUEUE_SIZE = 5;
	/**
	 * Channels per device and also the stride of decoder slot numbers: slot 1, channel 2 uses
	 * decoder slot 36*1+2 = 38.
	 */
	private static int MAX_CH = 36;
	/**
	 * Static, so the microphone hint toast shows once per process rather than once per instance.
	 */
	private static boolean MicrophoneDesc = true;
	
	/**
	 * Scratch views reused by the frame and audio paths.
	 */
	private IntBuffer intBuffer;
	private ByteBuffer AudioByteBuf;

	/**
	 * Static and set by the constructor, so a second instance with another grid size changes it
	 * for the first; initLiveParams and the native library both size their storage from it.
	 */
	private static int HD_GRID_NUM;
	public boolean gestureFlag=true;			// when set, hardware decoding is skipped
	/**
	 * One-based slot of the device in single view, 0 when none; methods acting on the current
	 * device use HD_SINGLE_CH-1 as devId and pass HD_SINGLE_CH itself to the library.
	 */
	public int HD_SINGLE_CH = 0;
	public int HD_CUT_BASE = 16;				// HD CUT mode - pieces
	public int HD_CUT_PANEL = 161;				// HD CUT mode - choose cell
	/**
	 * Per-slot layout state indexed by devId: NVR_SINGLE_CH is the shown channel (0 for a cut
	 * layout), NVR_CUT_BASE the number of cells, and NVR_CUT_PANEL the page, coded as
	 * base*10+page, so 41 is the first page of four and 42 the second, while 121 and 161 are the
	 * first pages of twelve and sixteen.
	 */
	public int[] NVR_SINGLE_CH = new int[MAX_CH];			// Choose this channel to single view
	public int[] NVR_CUT_BASE = new int[MAX_CH];			// NVR CUT mode
	public int[] NVR_CUT_PANEL = new int[MAX_CH];			// NVR CUT mode
	public int[] NVR_AUDIO_CH = new int[MAX_CH];			// NVR Choose Audio Channel
	
	/**
	 * Pads snapshot numbers to five digits, so 7 becomes 00007 in file names.
	 */
	private DecimalFormat DecFormat;

	/**
	 * Logs one slot into the live library: the background step builds the login arguments from the
	 * device record and calls Login, and onPostExecute applies the result on the main thread.
	 */
	private class LiveLoginTask extends AsyncTask<Integer, Integer, Integer> 
	{
		int devId = 0;
		LiveOO o = null;

		@Override
		protected Integer doInBackground(Integer... params) 
		{
			// The record is kept in a field for onPostExecute; a missing record returns -1, which
			// onPostExecute handles as a failed login.
			devId = params[0];
			o = parent.getLiveOO(devId);
			if (o==null) return -1;
			
			LOG(LL.V, "LiveLoginTask("+devId+") ["+o.Title+"] o.isNVR="+o.IsNVR);
			// paraMode and dvrCh tell the library which channel layout to request: independent
			// devices map their channel count (2 or 4 to 1, 6 to 2, 8 to 3, 9 to 4, 12 to 5, 16 to
			// 6), IP cameras use 0 and any other device 255.
			int paraMode = 0;
			String dvrCh = "";
			if (o.IsIndep)
			{
				if( o.VideoChNum == 2 )
				{
					paraMode = 1; 
					dvrCh = "1 2";
				}
				else if( o.VideoChNum == 4 )
				{
					paraMode = 1; 
					dvrCh = "1 2 3 4";
				}
				else if( o.VideoChNum == 6 )
				{
					paraMode = 2; 
					dvrCh = "1 2 3 4 5 6";
				}
				else if( o.VideoChNum == 8 )
				{
					paraMode = 3; 
					dvrCh = "1 2 3 4 5 6 7 8";
				}
				else if( o.VideoChNum == 9 )
				{
					paraMode = 4; 
					dvrCh = "1 2 3 4 5 6 7 8 9";
				}
				else if( o.VideoChNum == 12 )
				{
					paraMode = 5; 
					dvrCh = "1 2 3 4 5 6 7 8 9 10 11 12";
				}
				else if( o.VideoChNum == 16 )
				{
					paraMode = 6; 
					dvrCh = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
				}
				else
				{
					// Other counts: a super DVR asks for mode 7 with the first sixteen channels, a
					// count above 6 falls back to mode 6, and a smaller count such as 3 keeps mode
					// 0 with an empty channel list.
					if (o.IsSuperDvr)
					{
						paraMode = 7; 
						dvrCh = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
					}
					else if( o.VideoChNum > 6 ) 
					{
						paraMode = 6; 
						dvrCh = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
					}
				}
			}
			else if (o.IsIPCam)
			{
				paraMode = 0;
			}
			else 
				paraMode = 255;
			// a device opened at a channel (a group member's, a trigger's) streams that channel alone
			if (o.TriggerChannel > 0 && !o.IsIPCam)
				dvrCh = "" + o.TriggerChannel;
			
			int serverId = PelmetraLib.getRtspServerId(o);
			// Transport becomes 2 once a -2 callback has set TryTcpLogin, which happens only if no
			// -9 auto-login notice came first.
			int proto = TryTcpLogin?2:0;
			
			// 0 when the device lacks frame-rate control, otherwise 2 when FrameRateControlValue
			// is 1 and 1 for any other value; it follows the & in loginAuth, so a QR-code guest
			// with value 1 sends guest&2.
			int iFps = o.IsSupportFrameRateControl ? ((o.FrameRateControlValue != 1) ? 1 : 2) : 0;
			String loginAuth = ((o.IsCloud?PelmetraLib.pref_cloud_username:o.IsQRCode?"guest":"")+"&"+iFps);
			// The preference is in kilobytes: 512 gives 524288 bytes. A non-numeric preference
			// makes Integer.parseInt throw.
			int iCacheSize = (Integer.parseInt(PelmetraLib.pref_stream_cache_size)*1024);
			
			LOG("mLiveLib.Login() ["+url[devId]+"]");
			// Cleared before Login so the callback (codes 0 and -1) and onPostExecute can mark
			// when an answer arrives; the layout is handed to the library ahead of Login.
			HasLoginResponse[devId]=false;
			mLiveLib.SetHdDeviceInfo(devId, o.IsIndep, o.VideoChNum, NVR_SINGLE_CH[devId], NVR_CUT_BASE[devId], NVR_CUT_PANEL[devId]);
			LOG("["+o.Title+"]["+devId+"] mLiveLib.Login() ParaMode="+dvrCh+", ChMode="+paraMode+", ServerId="+serverId);
			// The library numbers slots from 1, hence devId+1; this background thread waits for
			// the call's result, 1 meaning success.
			final int iRet = mLiveLib.Login(devId+1,o.Username,o.Password,url[devId],dvrCh,paraMode,serverId,proto,loginAuth,iCacheSize);
			LOG("mLiveLib.Login("+(devId+1)+") ["+url[devId]+"] -> " + iRet);
			
			return iRet;
		}

		@Override
		protected void onPostExecute(Integer iRet) 
		{
			// Runs on the main thread whatever the result, so the loading indicator is cleared and
			// the grid refreshed on both paths.
			HasLoginResponse[devId]=true;
			// set grid loading view here
			parent.mUI.SetGridLoading(devId, false);
			LOG("onPostExecute setGridLoading("+devId+",false) iRet => "+iRet);

			if ( iRet == 1 ) 
			{
				bConnOK[devId] = true;
				// 255 marks a logged-in slot that has had no callback since; LogoutLivecTask waits
				// while this value stands.
				mMsg[devId] = 255;
				parent.mUI.SetLoadingImageNvrCut(devId,NVR_CUT_BASE[devId]);
				if (o.IsIndep) 
					parent.mUI.showChTitle(devId,NVR_CUT_BASE[devId],NVR_CUT_PANEL[devId],17,o);
				
				// Selects this slot for sound when no slot holds audio yet and the device has
				// audio on.
				if (parent.AudioDev < 0 && o.AudioEnable.equals("true")) 
					SetHdAudioPlayDev(devId);
				
				parent.updateUIBtns();
			}
			else
			{
				// Code 0 makes LiveRTSPConnectFail show the generic login-failure toast and reset
				// the panel.
				LiveRTSPConnectFail(devId, 0);
			}
			parent.updateMyGrid(devId);
		}

	}
	
	/**
	 * Logs a slot out without blocking: the background step starts a plain thread that sequences
	 * the two handler messages, so the AsyncTask itself finishes at once.
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> 
	{
		@Override
		protected String doInBackground(Integer... params) 
		{
			final int devId = params[0];
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						LOG(LL.V, "LiveView LogoutLivecTask("+devId+") run()...");

						LOG(LL.V, "mMsg["+devId+"]="+mMsg[devId]);
						// Wait until the first library callback replaces the 255 login marker, so
						// Logout is not issued before the session has reported in.
						while (mMsg[devId]==255) 
							Thread.sleep(10);
						
						LOG(LL.V, "LiveView LogoutLivecTask("+devId+") run()... Go!");
						// what=1 asks LiveLogoutHandler to call Logout on the handler's looper.
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.arg1 = devId;
						LiveLogoutHandler.sendMessage(msg1);
						
						// Then wait for logout code -6 or -7, or for the slot to drop into
						// stand-by; outside a full shutdown the callback does not store -7, so
						// there -6 or stand-by ends the wait.
						while (	mMsg[devId] != -6		&&
								mMsg[devId] != -7		&&
								bStandBy[devId]==false	)
							Thread.sleep(20);
						
						// Extra 200 ms grace unless code -7 arrived.
						if (mMsg[devId]!=-7)
							Thread.sleep(200);

						// what=2 runs the slot cleanup in LiveLogoutHandler.
						Message msg2 = new Message();
						msg2.what = 2;
						msg2.arg1 = devId;
						LiveLogoutHandler.sendMessage(msg2);
						
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}).start();
			
			return null;
		}
	}

	/**
	 * Two-stage logout on the looper of the thread that built this object: message 1 calls the
	 * library's Logout, any other value clears the slot's flags and then either releases
	 * everything or resets this one slot.
	 */
	@SuppressLint("HandlerLeak")
	Handler LiveLogoutHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int devId = msg.arg1;
			LOG(LL.V, "LiveView LiveLogoutHandler "+devId+" msg.what="+msg.what);
			if (msg.what ==1)
			{
				mLiveLib.Logout(devId+1, ManualFreeFlag[devId]);
				LOG(LL.W, "K111 => onDestroy() mLiveLib.Logout() mMsg["+devId+"]="+mMsg[devId]);
			}
			else
			{
				LOG(LL.W, "K222 => onDestroy() mMsg["+devId+"]="+mMsg[devId]);
				bConn[devId] = false;
				bConnOK[devId] = false;
				bStandBy[devId] = false;
				// SetHdAudioPlayDev(-1) while AudioDev equals devId turns sound off rather than
				// selecting slot -1.
				if (parent.AudioDev == devId) SetHdAudioPlayDev(-1);
				// During onDestroy the slot that finishes last performs ReleaseAllObj; earlier
				// ones return while another slot still has bConnOK set.
				if (ReleaseAllFlag)
				{
					for (int i=0; i<HD_GRID_NUM; i++)
						if (bConnOK[i]) return;	// skip to release all obj, wait others logout
					ReleaseAllObj();
				}
				else
				{
					// Fresh flags make the next resize on this slot initialise decoders instead of
					// deinitialising them first.
					DecoderNvrNotFirstTime[devId] = new boolean[MAX_CH];
					LiveOO o = parent.getLiveOO(devId);
					// Cloud devices close their NATT tunnel unless the app keeps connections
					// alive.
					if ((o!=null) && o.IsCloud && !MobileAdvance.isKeepAlive)
						disConnNatt(o.co.uuid);

					mLiveLib.ClearTempImgSize(devId);
					resetGridPanel(devId);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Deinitialises the decoder slot given in msg.what; deinitDecoderAll posts here 800 ms late so
	 * the 600 ms ConverterEnd of a live recording runs first.
	 */
	@SuppressLint("HandlerLeak")
	Handler DecoderDeinitHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (mDecoder==null) return;
			int iRet = mDecoder.decoderDeinit(msg.what);
			LOG("DecoderDeinitHandler mDecoder.decoderDeinit("+msg.what+") -> " + iRet);
		}
	};

	/**
	 * Order matters: HD_GRID_NUM must be set before initLiveParams and initLiveLib, which size
	 * their arrays and the native library from it.
	 */
	public LiveViewHd_Live(Context c, LiveViewHd pView, int iGridNum)
	{
		LOG("LiveViewHd_Live create()");
		mContext = c;
		parent = pView;
		HD_GRID_NUM = iGridNum;
		NATTJNILib nJNILib = NATTJNILib.getInstance(mContext);
		nJNILib.setLiveMode(2, mContext);
		LOG(LL.V, "LiveViewHd_Live() create");
		mLiveTask = new LiveViewHd_LiveTask(mContext, this);
		initLiveParams();
		initLiveLib();

		// An absent GESTURE_FLAG counts as true; any value other than "true" clears the flag.
		settings = mContext.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		String tmp = settings.getString("GESTURE_FLAG", "");
		if ("".equals(tmp) || "true".equals(tmp))
			gestureFlag = true;
		else 
			gestureFlag = false;
		
		// Resume snapshot numbering from the stored count; without one, numbering starts at 1.
		tmp = settings.getString("SNAPSHOT_COUNT", "");
		if (!tmp.equals(""))
			eessn = Integer.parseInt(tmp);
		
		DecFormat =new DecimalFormat("00000");
	}

	private void LOG(LL level, String msg) 
	{
		PelmetraLib.LOG(level, "MyHD_Live", msg);
	}
	
	private void LOG(String msg) 
	{
		PelmetraLib.LOG(LL.D, "MyHD_Live", msg);
	}
	
	/**
	 * Allocates the per-slot arrays with HD_GRID_NUM entries and the per-channel tables as
	 * HD_GRID_NUM by MAX_CH. The NVR_* layout arrays are sized MAX_CH, so usable slots run from 0
	 * to 35.
	 */
	private void initLiveParams() 
	{
		LibBmpWidth = new int[HD_GRID_NUM][MAX_CH];
		LibBmpHeight = new int[HD_GRID_NUM][MAX_CH];
		LibBmpFormat = new int[HD_GRID_NUM][MAX_CH];
		bitmapNVR = new Bitmap[HD_GRID_NUM][MAX_CH];
		DecoderNvrNotFirstTime = new boolean[HD_GRID_NUM][MAX_CH];
		WaitForIFrame = new boolean[HD_GRID_NUM][MAX_CH];
		DecodeSkipCnt = new int[HD_GRID_NUM][MAX_CH];

		bConn = new boolean[HD_GRID_NUM];
		bConnOK = new boolean[HD_GRID_NUM];
		bStandBy = new boolean[HD_GRID_NUM];
		HasLoginResponse = new boolean[HD_GRID_NUM];
		needKeepCamFixed = new boolean[HD_GRID_NUM];
		url = new String[HD_GRID_NUM];
		mMsg = new int[HD_GRID_NUM];
		ManualFreeFlag = new int[HD_GRID_NUM];
		infoQuality = new int[HD_GRID_NUM];
		infoOnlineUser = new int[HD_GRID_NUM];
		infoServerTime = new String[HD_GRID_NUM];
		
		nattEvent = new int[HD_GRID_NUM];
		nattCurrentRemainingTime = new long[HD_GRID_NUM];
		nattCurrentRemainingQuota = new long[HD_GRID_NUM];
		nattMyRemainingQuota = new long[HD_GRID_NUM];
		SysCurrentTime = new long[HD_GRID_NUM];
		showQuotaRunOutFlag = new boolean[HD_GRID_NUM];
		showUsingBuddyQuotaFlag = new boolean[HD_GRID_NUM];
	}
	
	/**
	 * Starts a slot, returning at once after logout has begun. Cloud devices always fetch login
	 * info, which reaches the connection through gotTaskLoginInfo; others connect straight away
	 * when cached login info exists.
	 */
	public void StartHdLive(int devId)
	{
		LOG(LL.V, "Live StartHdLive("+devId+") ");
		if (LogoutFlag) return;
		
		// Claim the slot before anything can fail, so getAvailableGrid skips it;
		// LiveRTSPConnectFail releases it again.
		bConn[devId] = true;
		bStandBy[devId] = false;
		LiveOO o = parent.getLiveOO(devId);
		if (o==null)
		{
			LiveRTSPConnectFail(devId, 0);
			return;
		}
		
		if (o.IsCloud)
		{
			o.NATT_EN = false;
			mLiveTask.TryNattStartFlag = true;
			LOG(LL.I, "["+o.Title+"]["+devId+"] NATT, Get NATT Connect ~");
			GetLoginInfo(devId);
		}
		else
		{
			if (o.GotCacheInfo)
			{
				LOG(LL.D, "["+o.Title+"]["+devId+"]  Get RTSP Connect ~");
				LiveRTSPConnect(o, devId);
			}
			else
			{
				LOG(LL.W, "["+o.Title+"]["+devId+"] not found, so Get Cache Login Info ~");
				GetLoginInfo(devId);
			}
		}
	}
	
	public void GetLoginInfo(int devId)
	{
		mLiveTask.GetLoginInfoTask(devId);
	}

	/**
	 * Builds the library callback and the library; the callback's resize, frame and audio entries
	 * pass straight on to __ResizeImage, VideoStreamImage and AudioStream.
	 */
	public void initLiveLib() 
	{
		LiveJNILib.Callback cb = new LiveJNILib.Callback(){

			@Override
			public void _ShowErrorCBLog(int channel, int iMsg, int iRes) 
			{
				LOG(LL.V, "_ShowErrorCBLog()...channel="+channel+", iMsg="+iMsg+", iRes="+iRes);
				// The library's channel is one-based, so channel 1 is slot 0.
				int devId = channel-1;
				// Once logout has begun only the logout codes -6 and -7 are kept, for
				// LogoutLivecTask to poll; anything else is logged and dropped.
				if (LogoutFlag)
				{
					if (iMsg==-6 || iMsg==-7)
						mMsg[devId] = iMsg;
					else
						LOG(LL.E, "_ShowErrorCBLog("+channel+") but LOGOUT already!");
					return;
				}
				
				// a -2 before any other message is handled as -1
				if (!checkFirstMsgIsRelogin && iMsg==-2) iMsg=-1;
				
				// The first code above -8 marks that a real message has arrived, after which -2 is
				// handled as itself; codes -8 and below leave the flag alone.
				if (iMsg > -8) checkFirstMsgIsRelogin = true;
				// -7 is stored only during logout; here it goes to the parent instead.
				if (iMsg!=-7) mMsg[devId] = iMsg;
				// Codes 0 and -1 count as a login answer.
				if (iMsg==0 || iMsg==-1) HasLoginResponse[devId] = true;
				LOG(LL.V, "showErrorCBLog " + iMsg);


				parent.mResponseCode = iRes;
				// 0 is login success: the first one starts the once-per-second LivePolling thread,
				// later ones find it running.
				if (iMsg == 0)
				{
					LOG("AVC_CALLBACK_LOGIN_OK "+iMsg);
					if (!LivePollingFlag)
					{
						LivePollingFlag = true;
						LivePolling();
					}
				} 
				else if (iMsg == -1)
				{
					setParentMessage(-1, devId, 0);
				} 
				else if (iMsg == -2) 
				{
					// A -2 switches the next login to transport 2 unless a -9 has arrived earlier.
					if (!GotAutoLogin) TryTcpLogin = true;
					LOG(LL.I, "showErrorCBLog("+devId+") "+iMsg);
					setParentMessage(-2, devId, 0);
				} 
				else if (iMsg == -3) 
				{
					setParentMessage(-3, devId, 0);
				} 
				else if (iMsg == -4) 
				{
					setParentMessage(-4, devId, 0);
				} 
				else if (iMsg == -7) 
				{
					setParentMessage(-7, devId, 0);
				} 
				else if (iMsg == -8) 
				{
					;	// nothing to do
				} 
				else if (iMsg == -9) 
				{
					GotAutoLogin = true;
					LOG(LL.I, "showErrorCBLog -9");
				} 
				else 
				{
					LOG(LL.V, "LLL GetErrorCB iMsg = " + iMsg + ", iResponseCode = " + iRes);
				}
			}

			@Override
			public void _AlertOverBufferSize(int devId) 
			{
				LOG(LL.W, "_AlertOverBufferSize()...devId="+devId);
				// Warns once until setNewStreamType re-arms the flag 5 s after a stream change.
				// The dialog targets the single-view slot rather than the callback's devId, and
				// without a single view nothing is posted though the flag is still set.
				if (!AlertOverBufferSize)
				{
					if (HD_SINGLE_CH > 0) handlerAlertOverBufferSize.sendEmptyMessage(HD_SINGLE_CH-1);
					AlertOverBufferSize = true;
				}
			}

			@Override
			public void _ResizeImage(int devId, int chId) 
			{
				LOG(LL.I, "_ResizeImage devId="+devId);
				__ResizeImage(devId,chId);
			}

			@Override
			public void _VideoStreamImage(int devId) 
			{
				VideoStreamImage(devId);
			}

			@Override
			public void _AudioStream(int devId) 
			{
				AudioStream(devId);
			}};

		
		// Sized for HD_GRID_NUM slots of MAX_CH channels; the cache preference must parse as an
		// integer.
		mLiveLib = new LiveJNILib(true, cb, HD_GRID_NUM, MAX_CH);
		mLiveLib.InitBuffer("");
		mLiveLib.SetCache(Integer.parseInt(PelmetraLib.pref_stream_cache));
	}
	
	/**
	 * Receives the login-info task result. On success the record is cached and stored in the
	 * parent; the first success for a device opens the RTSP connection, while later ones only
	 * refresh the single-view PTZ buttons.
	 */
	public void gotTaskLoginInfo(int devId, LiveOO n, boolean isLoginOK, int errCode)
	{
		if (isLoginOK)
		{
			n.GotLoginInfo = true;
			if (needKeepCamFixed[devId])
			{
				// o refers to the same object as n, so clearing IsCamPTZ here also clears it on
				// the record stored in the parent below.
				LiveOO o = new LiveOO();
				o = n;
				o.IsCamPTZ = false;
				LiveCacheInfo.SetCacheInfo(mContext, o);
			}
			else
				LiveCacheInfo.SetCacheInfo(mContext, n);
			
			LOG( LL.I, " ========== SAVE CACHE ============");
			parent.putLiveOO(devId, n);
			if (!n.GotCacheInfo)
			{
				n.GotCacheInfo = true;
				LiveRTSPConnect(n, devId);
				parent.updateGridLayout(devId);
				parent.updateDeviceItem(n);
			}
			else
			{
				if (devId==(HD_SINGLE_CH-1))
				{
					parent.updateLiveKO(n);
					if (!n.IsNVR && n.IsDVR && n.IsIndep && NVR_SINGLE_CH[devId]>0 && parent.PtzControlShowFlag)
						parent.UpdateDvrPtzBtns(NVR_SINGLE_CH[devId]);
					else if (n.IsIPCam)
						parent.UpdateCamPtzBtns();
				}
			}
		}
		else 
		{
			// -1 is handled as needing a fresh login: the slot is failed, logged out and flagged
			// for relogin. Any other code is passed on as a message resource id, where 0 gives the
			// generic failure text.
			if (errCode==-1)
			{
				LiveRTSPConnectFail(devId, 0);
				LogoutLivec(devId);
				parent.setReLogin(devId);
			}
			else
				LiveRTSPConnectFail(devId, errCode);
		}
	}
	
	/**
	 * Applies an NVR capability reply only while the slot is still the single view and still on
	 * the channel the reply is for; otherwise the reply is stale and dropped.
	 */
	public void gotNvrCapability(int devId, LiveOO o)
	{
		LOG(LL.V, "gotNvrCapability("+devId+", "+o.Title+") ch="+o.NvrSingleCh);
		if (HD_SINGLE_CH==0 || devId!=(HD_SINGLE_CH-1))
		{
			LOG(LL.W, "gotNvrCapability("+devId+") but now devId is "+(HD_SINGLE_CH-1));
			return;
		}
		
		if (NVR_SINGLE_CH[devId]!=o.NvrSingleCh)
		{
			LOG(LL.W, "But NVR_SINGLE_CH["+devId+"]="+NVR_SINGLE_CH[devId]+""+" != o.NvrSingleCh= "+o.NvrSingleCh);
			return;
		}
		
		LOG(LL.I, "callback parent.setNvrPtzControlBtns("+devId+", "+o.Title+") ");
		parent.setNvrPtzControlBtns(devId,o);
	}

	/**
	 * Same single-view check as gotNvrCapability; a reply for another channel, or with PTZ
	 * controls hidden, goes to checkPtzControlBtns instead.
	 */
	public void gotDvrCapability(int devId, LiveOO o)
	{
		if (HD_SINGLE_CH==0 || devId!=(HD_SINGLE_CH-1))
		{
			LOG(LL.W, "gotDvrCapability("+devId+") but now devId is "+(HD_SINGLE_CH-1));
			return;
		}
		
		if (o.NvrSingleCh==NVR_SINGLE_CH[devId] && parent.PtzControlShowFlag)
			parent.UpdateDvrPtzBtns(o.NvrSingleCh);
		else
			parent.checkPtzControlBtns(o.NvrSingleCh);
	}
	
	public boolean showVGA() 
	{
		
		// True for 640x480 or larger in both dimensions, using the library's last reported frame
		// size.
		return mLiveLib.width>=640 && mLiveLib.height>=480;
	}

	/**
	 * Prepares a cloud record: buddy devices take their session seconds from connct_time_each,
	 * where 0 means unlimited. The slot's NATT event is reset and the NATT countdown thread starts
	 * if it is not already running.
	 */
	public LiveOO initNattParams(LiveOO o, int devId) 
	{
		if (o.IsCloud && o.co.IsBuddy)
		{
			o.BuddyRemainingTime = Integer.parseInt(o.co.connct_time_each); 
			o.BuddyInfinityTime =  (o.BuddyRemainingTime==0);
		}
		nattEvent[devId] = 0;
		if (!NattPollingFlag)
		{
			NattPollingFlag = true;
			NattPolling();
		}
		return o;
	}

	/**
	 * Handles a NATT transfer report for the device with this uuid; reports for unknown, not
	 * logged-in or stand-by slots are ignored.
	 */
	public void setNattTransferInfo(String uuid, long nCurrentRemainingTime, long nCurrentRemainingQuota, long nMyRemainingQuota, int Event) 
	{
		LOG(LL.I, "Live.setNattTransferInfo nCurrentRemainingTime="+nCurrentRemainingTime+", nCurrentRemainingQuota="+nCurrentRemainingQuota+", Event="+Event);
		int devId = parent.getDeviceId(uuid);
		if (devId<0) return;
		if (!bConnOK[devId] || bStandBy[devId]) return;
		LiveOO o = parent.getLiveOO(devId);
		if (o==null) return;
		
		LOG("Live.setNattTransferInfo nattEvent="+Event);
		nattEvent[devId] = Event;
		// Event 0 carries counters; SysCurrentTime moves only when the remaining time changes, so
		// repeated identical reports keep the first timestamp.
		if (Event==0)
		{
			if (nattCurrentRemainingTime[devId]!=nCurrentRemainingTime)
			{
				SysCurrentTime[devId] = System.currentTimeMillis();
				nattCurrentRemainingTime[devId]=nCurrentRemainingTime;
			}
			nattCurrentRemainingQuota[devId]=nCurrentRemainingQuota;
			nattMyRemainingQuota[devId]=nMyRemainingQuota;
		}
		else if (Event==1)
			PelmetraLib.showToastHandler(mContext, 0, R.string.timesup, o);
		else if (Event==2 && !showQuotaRunOutFlag[devId])
		{
			// Event 2 marks the quota as spent and toasts once per slot, while event 1 above
			// toasts on every report.
			showQuotaRunOutFlag[devId] = true;
			o.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
			PelmetraLib.showToastHandler(mContext, 0, R.string.quotaOut, o);
		}
		else if (Event==3 && !showUsingBuddyQuotaFlag[devId])
		{
			showUsingBuddyQuotaFlag[devId] = true;
			PelmetraLib.showToastHandler(mContext, 0, R.string.usingBuddyQ, o);
		}
	}

	/*****************************************
	 * NATT timer
	 *****************************************/
	private void NattPolling()
	{
		// Once-per-second loop on its own thread, ended by clearing NattPollingFlag or by logout.
		// Under the listNatt lock it walks the tunnelled devices: a pending event posts 1013 and
		// ends the pass, type-50 connections show the reported remaining time minus seconds since
		// it last changed, and limited buddy sessions count down locally.
		new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					int timer = 0;
					Thread.sleep(1000);
					while (NattPollingFlag && !LogoutFlag)
					{
						synchronized (listNatt) {
						for (int i=0; i<listNatt.size(); i++)
						{
							int devId = parent.getDeviceId(listNatt.get(i));
							if (devId<0) continue;
							if (!bConnOK[devId] || bStandBy[devId]) continue;
							LiveOO o = parent.getLiveOO(devId);
							if (o==null) continue;
							
							if (nattEvent[devId]!=0)
							{
								setParentMessage(1013, devId, 0);
								break;
							}
							if (o.NATT_CONNECT_OK_TYPE == 50)
							{
								// timer counts passes with an unchanged report: a report of 300 s
								// followed by three passes without a new value shows 297 s.
								if (o.tmpNattCurrentRemainingTime!=nattCurrentRemainingTime[devId])
								{
									o.tmpNattCurrentRemainingTime=nattCurrentRemainingTime[devId];
									timer = 0;
								}
								else
									timer++;
								o.CloudRemainTime = PelmetraLib.GetTimeStr(o.tmpNattCurrentRemainingTime - timer);
							}
							else if (o.co.IsBuddy && !o.BuddyInfinityTime)
							{
								LOG(LL.I, "BuddyRemainingTime = " + o.BuddyRemainingTime);
								// At zero the session ends with 1015 and the tunnel is closed and
								// removed from listNatt; the pass stops so the loop index is not
								// reused after the removal.
								if( o.BuddyRemainingTime < 1 )
								{
									LOG(LL.W, "xxx Time's up!!!! o.BuddyRemainingTime="+o.BuddyRemainingTime+", o.BuddyInfinityTime="+o.BuddyInfinityTime);
									setParentMessage(1015, devId, 0);
									disConnNatt(o.uuid);
									break;
								}
								// Shows the current value, then decrements it for the next pass.
								o.CloudRemainTime = PelmetraLib.GetTimeStr(o.BuddyRemainingTime--);
							}
							
						}
						}
						Thread.sleep(1000);
					}
				}
				catch (Exception e) 
				{
					LOG(LL.E, e.getMessage());
		    		e.printStackTrace();
				}
			}
		}).start();
	}

	private void LivePolling()
	{
		// Once-per-second session timer started by the first login-success callback and ended by
		// LivePollingFlag or logout. For each logged-in slot it counts down LifeTimeSeconds and
		// cloud buddy time and posts 1015 on expiry.
		new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					Thread.sleep(1000);
					LOG(LL.V, "Start Live polling...");
					while (LivePollingFlag && !LogoutFlag)
					{
						for (int i=0; i<bConnOK.length; i++)
						{
							if (bConnOK[i])
							{
								LiveOO o = parent.getLiveOO(i);
								if (o==null) continue;
								if (o.LifeTime>0)
								{
									// LifeTimeSeconds starts from LifeTime on the first pass. With
									// LifeTime 3 the passes leave 2, then 1, and the third pass
									// expires the session, posts 1015 and ends the pass.
									if (o.LifeTimeSeconds==0)
										o.LifeTimeSeconds = (o.LifeTime==0)? 86400 : o.LifeTime;
									if (o.LifeTimeSeconds>1)
										o.LifeTimeSeconds--;
									else
									{
										o.LifeTimeSeconds = 0;
										LOG(LL.W, "qqq Time's up!!!! o.LifeTimeSeconds=0 o.NATT_EN="+o.NATT_EN);
										setParentMessage(1015, i, 0);
										// Only NATT-enabled devices have a tunnel to close.
										if (o.NATT_EN)
											disConnNatt(o.uuid);
										break;
									}
								}
								
								if (o.IsCloud && o.co.IsBuddy && !o.BuddyInfinityTime)
								{
									LOG(LL.I, "BuddyRemainingTime = " + o.BuddyRemainingTime);
									// Unlike NattPolling, expiry here posts 1015 without closing
									// the tunnel.
									if( o.BuddyRemainingTime < 1 )
									{
										LOG( LL.W, "aaa Time's up!!!! o.BuddyRemainingTime="+o.BuddyRemainingTime);
										setParentMessage(1015, i, 0);
										break;
									}
									o.CloudRemainTime = PelmetraLib.GetTimeStr(o.BuddyRemainingTime--);
								}
							}
						}
						Thread.sleep(1000);
					}
				}
				catch (Exception e) 
				{
					LOG(LL.E, e.getMessage());
		    		e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Marks a slot as failed and frees it. msgResId 0 selects the generic login-failure text and
	 * R.string.empty suppresses the toast; any other id is shown as given.
	 */
	public void LiveRTSPConnectFail(int devId, int msgResId)
	{
		LOG(LL.W, "LiveRTSPConnectFail("+devId+")");
		if (msgResId==0) msgResId = R.string.loginFail;
		else if (msgResId==R.string.empty) msgResId = 0;
		
		if (msgResId!=0) PelmetraLib.showToast(mContext, msgResId, parent.getLiveOO(devId));
		bConn[devId] = false;
		bConnOK[devId] = false;
		resetGridPanel(devId);
	}

	/**
	 * Parks a slot after a connection error: it stays claimed but in stand-by, its layout resets,
	 * and its image views are redrawn after a delay. Without a device record the slot is freed
	 * instead.
	 */
	public void LiveStandByReLogin(int devId)
	{
		LOG(LL.W, "LiveStandByReLogin("+devId+")");
		LiveOO o = parent.getLiveOO(devId);
		if (o!=null)
		{
			// Show Dialog
			PelmetraLib.showAlarmDialog(mContext, parent.getLiveOO(devId).Title, mContext.getString(R.string.connect_error_text));
			// then StandBy, redraw to ImageView
			bStandBy[devId] = true;
			initGridPanel(devId);
			// Delay grows with pending resets: the first gives (1+1)*1200 = 2400 ms, a second
			// posted before that fires gives 3600 ms; the handler decrements tmpReset.
			resetAllImageViewHandler.sendEmptyMessageDelayed(devId,(++tmpReset+1)*1200);
		}
		else
		{
			LOG(LL.E, "LiveStandByReLogin("+devId+") But o==null -> resetGrid");
			bConn[devId] = false;
			resetGridPanel(devId);
		}
	}


	/**
	 * Full reset: default layout plus removal of the device from the parent's grid.
	 */
	public void resetGridPanel(int devId)
	{
		initGridPanel(devId);
		parent.removeGridOO(devId);
	}
	
	/**
	 * Default layout: no single channel, no audio channel, one cell, panel 0.
	 */
	private void initGridPanel(int devId)
	{
		NVR_SINGLE_CH[devId] = 0;
		NVR_AUDIO_CH[devId] = 0;
		NVR_CUT_BASE[devId] = 1;
		NVR_CUT_PANEL[devId] = 0;
		
		parent.mUI.SetGridLoading(devId, false);
		parent.updateGridLayout(devId);
	}

	/**
	 * Sets the slot's default layout, builds the stream URL and starts LiveLoginTask; the login
	 * result arrives later in its onPostExecute.
	 */
	public void LiveRTSPConnect(LiveOO o, int devId)
	{
		LOG(LL.I, "["+o.Title+"]["+devId+"] LiveRTSPConnect() ~");
		// Default layout from the channel count: 1 is single view; up to 4 uses base 4 (panel 41);
		// 8 or 9 use 9 (91); 12 uses 12 (121). Every other count, 6 included, uses 16 (161).
		// A device opened at a channel (TriggerChannel) shows that channel alone.
		int totalCh = (o.IsIndep && o.TriggerChannel == 0? o.VideoChNum : 1);
		
		// A device that is not independent and has no TriggerChannel still gets channel 1, since
		// Math.max(1, 0) is 1; a trigger channel of 5 gives 5.
		NVR_SINGLE_CH[devId] = (totalCh==1?Math.max(1, o.TriggerChannel):0);
		if (o.TriggerChannel > 0) o.NvrSingleCh = o.TriggerChannel;
		NVR_CUT_BASE[devId] = (totalCh==1?1:(totalCh<=4?4:(totalCh==8 ||totalCh==9?9:(totalCh==12 ?12:16))));
		NVR_CUT_PANEL[devId] = (totalCh==1?0:(totalCh<=4?41:(totalCh==8||totalCh==9?91:(totalCh==12 ?121:161))));
		parent.updateGridLayout(devId);
		
		// Audio needs both the setting and at least one audio channel; the result is also passed
		// to getRtspUrl.
		boolean audio = (o.AudioEnable.equals("true") && o.AudioChNum > 0);
		url[devId] = PelmetraLib.getRtspUrl(o, audio);
		LOG(LL.V, "<<<<< Live["+o.Title+"] url="+url[devId]+" >>>>>");

		// One LiveAudio is shared by all slots and made on the first connection with audio;
		// PlayAudioFlag is raised only if its init succeeds.
		if (audio && mLiveAudio == null) {
			mLiveAudio = new LiveAudio();
			if (mLiveAudio.init()) 
				PlayAudioFlag = true;
		}

		PelmetraLib.executeAsyncTask(new LiveLoginTask(), devId);
	}

	/**
	 * Sets up the software decoder for one channel, creating the shared software decoder and, with
	 * hardware decoding on, the hardware decoder with HD_GRID_NUM*MAX_CH slots on first use.
	 * Returns decoderInit's result, 1 on success, or 0 if anything throws first, such as a missing
	 * device record.
	 */
	private int initDecoder( int devId, int ch ) 
	{
		int iRet = 0;
		try
		{
			LiveOO o = parent.getLiveOO(devId);
			if (mDecoder == null) 
				mDecoder = DecoderJNILib.getInstance(mContext);
			
			if (parent.HW_DECODE) 
			{
				if (mHwDecoder == null) 
					mHwDecoder = DecoderMediaCodec.getInstance(mContext,HD_GRID_NUM*MAX_CH);
			}
			
			o.IsCanLiveRecord[ch] = false;
			// streamFormat picks the decoder type: 1 gives 2 and is the only format marked
			// recordable, 2 gives 1, 3 and 4 keep their numbers, and any other value leaves the
			// type from the previous call.
			switch (mLiveLib.streamFormat) {
			case 1:
				mDecoder.nDecoderType = 2;
				o.IsCanLiveRecord[ch] = true;
				break;
			case 2:
				mDecoder.nDecoderType = 1;
				break;
			case 3:
				mDecoder.nDecoderType = 3;
				break;
			case 4:
				mDecoder.nDecoderType = 4;
				break;
			}
			
			// Recording types are reset to H.264 video and 16-bit PCM audio whatever the stream
			// format.
			RecVideoStreamType = DecoderJNILib.AVC_STREAM_TYPE_H264_VIDEO;
			RecAudioStreamType = DecoderJNILib.AVC_STREAM_TYPE_PCM16_AUDIO_2;

			LOG(LL.V, "000 initDecoder("+devId+","+ch+") mDecoder.nDecoderType = "+mDecoder.nDecoderType);
			// Decoder slot MAX_CH*devId+ch: slot 2, channel 5 is 36*2+5 = 77.
			iRet = mDecoder.decoderInit(MAX_CH*devId+ch, mDecoder.bitstreamBuf);
			if (iRet == 1) 
				LOG(LL.V, "sin mDecoderLib.DecoderInit("+devId+","+ch+") OK!!!");
			else 
				LOG(LL.E, "sin mDecoderLib.DecoderInit("+devId+","+ch+") -> " + iRet);

		} catch (RuntimeException e) {
			PelmetraLib.ELog(mContext, "initDecoder()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "initDecoder()", e);
		}

		return iRet;
	}

	/**
	 * First unclaimed slot by bConn; HD_GRID_NUM when the grid is full.
	 */
	public int getAvailableGrid()
	{
		for (int i=0; i<HD_GRID_NUM; i++)
			if (!bConn[i]) return i;

		return HD_GRID_NUM;
	}

	/**
	 * Shuts everything down. Flags are raised first so callbacks keep only logout codes and both
	 * polling threads end; logged-in slots log out through LogoutLivecTask and the last to finish
	 * calls ReleaseAllObj, while with none logged in the release happens here.
	 */
	public void onDestroy() 
	{
		LOG(LL.I, "DDD => onDestroy()");
		ReleaseAllFlag = true;
		LogoutFlag = true;
		LivePollingFlag = false;
		NattPollingFlag = false;

		boolean needLog = false;
		for (int i=0; i<HD_GRID_NUM; i++)
		{
			if (bConnOK[i])
			{
				LOG(LL.V, "onDestroy() LogoutLivecTask("+i+");");
				PelmetraLib.executeAsyncTask(new LogoutLivecTask(), i);
				needLog = true;
			}
			else
				LOG(LL.V, "LiveView LoginOkFlag["+i+"] = false; don't logout!");
		}
		
		if (needLog)
		{
			if (mLiveAudio != null) 
				mLiveAudio.release();
		}
		else
		{
			ReleaseAllObj();
		}
	}
	
	/**
	 * Logs out one slot. When the last code was -2 the library Logout is skipped and the cleanup
	 * message is sent straight away; otherwise the waiting logout task runs.
	 */
	public void LogoutLivec(int devId)
	{
		LOG(LL.I, "DDD => LogoutLivec() mMsg["+devId+"]="+mMsg[devId]);

		if (mMsg[devId] == -2)
		{
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = devId;
			LiveLogoutHandler.sendMessage(msg);
		}
		else PelmetraLib.executeAsyncTask(new LogoutLivecTask(), devId);
	}
	
	/**
	 * Releases shared objects: decoders first, then the library's Exit, buffers, audio and any
	 * NATT sockets. By the time it runs no slot has bConnOK set, so deinitDecoderAll finds slots
	 * through hasDecoderInit.
	 */
	private void ReleaseAllObj()
	{
		LOG(LL.V, "ReleaseAllObj()...");
		deinitDecoderAll();
		
		if (mLiveLib != null)
		{
			mLiveLib.Exit();
			LOG(LL.V, "ReleaseAllObj()... mLiveLib.Exit()");
		}

		intBuffer = null;
		AudioByteBuf = null;
		bitmapNVR = null;
		if (mLiveAudio != null) {
			mLiveAudio.release();
			mLiveAudio = null;
		}
		if (listNatt != null && listNatt.size() > 0)
			CloseAllNattSocket();
		
		System.gc();
	}
	
	/**
	 * Closes the sockets on a separate thread so the caller does not wait; listNatt itself is left
	 * unchanged.
	 */
	private void CloseAllNattSocket()
	{
		new Thread(new Runnable() 
		{ 
			public void run() 
			{ 
				try
				{
					LOG(LL.W, "mNATT.close()... ");
					for (int i=0; i<listNatt.size(); i++) 
						CloseNattSocket(listNatt.get(i));
				}
				catch (Exception e)
				{
					e.getStackTrace();
				}
			} 
		}).start();
	}
	
	private void CloseNattSocket(String uuid) 
	{
		NATTJNILib nJNILib = NATTJNILib.getInstance(mContext);
		int iRet = nJNILib.closeNATSocketForHostName(uuid);
		LOG(LL.W, "mNATT.close() ["+uuid+"] r="+iRet);
	}
	
	/**
	 * Closes and removes the first listNatt entry equal to uuid, under the same lock as
	 * NattPolling; Java locks are re-entrant, so calls from inside that loop do not block.
	 */
	private void disConnNatt(String uuid) 
	{
		LOG("check to close NATT...");
		synchronized (listNatt) {
		for (int i=0; i<listNatt.size(); i++)
		{
			if (uuid.equals(listNatt.get(i)))
			{
				LOG("go to close NATT Socket: " + uuid);
				CloseNattSocket(uuid);
				listNatt.remove(i);
				break;
			}
		}
		}
	}

	/**
	 * Deinitialises one channel's software decoder slot; exceptions are logged, not passed on.
	 */
	private void deinitDecoder(int devId, int ch )
	{
		if (mDecoder==null) return;
		
		try
		{
			int iRet = mDecoder.decoderDeinit(devId*MAX_CH+ch);
			LOG(LL.I, "Live mDecoderLib.decoderDeinit("+ch+") -> " + iRet);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "deinitDecoder("+ch+")", e);
		}
	}

	/**
	 * For each slot that is logged in or has a decoder set up, deinitialises channel indices 0 to
	 * VideoChNum-1. A channel recording in state 1 or 2 moves to state 3, so SetLiveRecord
	 * schedules ConverterEnd at 600 ms, and its decoder deinit is posted at 800 ms so the
	 * recording closes first.
	 */
	private void deinitDecoderAll() 
	{
		if (mDecoder==null) return;
		
		try
		{
			for( int i=0; i<parent.HD_GRID_NUM; i++ )
			{
				if( bConnOK[i] || hasDecoderInit(i) ) 
				{
					LiveOO o = parent.getLiveOO(i);
					if(o==null)
					{
						LOG(LL.W, "Live deinitDecoderAll() but parent.getLiveOO("+i+")==null !!!");
						continue;
					}
					for( int j=0; j<o.VideoChNum; j++ ) 
					{
						int iRet = 0;
						// LiveRec is indexed by channel, not by slot.
						if( parent.CareLiveRecord && (parent.LiveRec[j]==1||parent.LiveRec[j]==2)){
							parent.LiveRec[j] = 3;
							SetLiveRecord(j, true);
							DecoderDeinitHandler.sendEmptyMessageDelayed(MAX_CH*i+j, 800);
						}else{
							iRet = mDecoder.decoderDeinit(MAX_CH*i+j);
							LOG(LL.I, "Live deinitDecoderAll() mDecoderLib.decoderDeinit("+(MAX_CH*i+j)+") -> " + iRet);
						}
						if( parent.HW_DECODE && mHwDecoder!=null) {
							iRet = mHwDecoder.decoderDeinit(MAX_CH*i+j);
							LOG(LL.I, "Live deinitDecoderAll() mHwDecoder.decoderDeinit("+(MAX_CH*i+j)+") -> " + iRet);
						}
					}
				}
			}
		} catch (RuntimeException e) { PelmetraLib.ELog(mContext, "deinitDecoderAll()", e);
		} catch (Exception e) { PelmetraLib.ELog(mContext, "deinitDecoderAll()", e);
		}
	}

	/**
	 * True when any channel of the slot has had its decoder set up by a resize.
	 */
	private boolean hasDecoderInit(int devId)
	{
		for (boolean b : DecoderNvrNotFirstTime[devId])
			if (b) return true;
		return false;
	}

	/**
	 * Posts a what/arg1/arg2 message to the parent's handler, which handles the codes used here:
	 * negative login codes, 1000 to 1024, 2001 and 2002.
	 */
	private void setParentMessage(int msgWhat, int arg1, int arg2)
	{
		Message msg = new Message();
		msg.what = msgWhat;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		parent.myMessageHandler.sendMessage(msg);
	}
	
	/**
	 * Takes a snapshot of the single-view device. An independent device in a cut layout only flags
	 * its cells, and VideoStreamImage saves each cell's next decoded frame; otherwise the current
	 * frame is saved as JPEG unless the channel is covered or has lost video.
	 */
	public void setSnapshotBmp() 
	{
		try {
			if( mDecoder == null || mDecoder.bitstreamBuf == null) return;
			
			if( HD_SINGLE_CH == 0 ) return;
			int devId = HD_SINGLE_CH-1;
			LiveOO o = parent.getLiveOO(devId);
			
			if (o.IsIndep && (NVR_SINGLE_CH[devId] > 0)) 
			{
				// Bit ch-1 of coverCH marks a covered channel: coverCH 0b100 with channel 3 gives
				// (4>>2)&1 = 1, so covered unless the supervisor unlock is set; vlossCH uses the
				// same bit layout for video loss.
				parent.bVCover = (mLiveLib.coverCH > 0 && ((mLiveLib.coverCH >> ((NVR_SINGLE_CH[devId]) - 1)) & 1) > 0 && !o.SupervisorCovertUnlock);
				parent.bVLoss = (mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH >> ((NVR_SINGLE_CH[devId]) - 1)) & 1) > 0);
			}

			if ( o.IsIndep && (NVR_SINGLE_CH[devId] == 0) ) 
			{
				// eessNVR counts cells still to be saved and eessStr collects the saved numbers
				// for the final toast.
				for (int i=0; i<NVR_CUT_BASE[devId]; i++) 
					snapshot_nvr_flag[i] = true;
				eessNVR = NVR_CUT_BASE[devId];
				eessStr = "";
				LOG(LL.V, "eessNVR = " + eessNVR );
			} 
			else if(!parent.bVCover && !parent.bVLoss) 
			{
				String addon="";
				if (o.IsDVR && (NVR_SINGLE_CH[devId] > 0))
					addon="-CH" + mLiveLib.subChannel;
				
				// Name is the title, -CHn for a DVR on one channel, and the padded counter, such
				// as Cam-CH3-00007.jpg; the counter advances and is stored only when the JPEG is
				// written.
				String fn = PelmetraLib.getMediaFilesDirPath(mContext) + "/" + o.Title + addon+"-"+DecFormat.format(eessn)+".jpg";
				
				LOG(LL.V, "setSnapshotBmp fileName="+fn);
				if (mDecoder.DecoderSaveJpg(0, fn, mDecoder.bitstreamBuf) > 0) 
				{
					PelmetraLib.showToast(mContext, mContext.getString(R.string.snapshot)+" #"+eessn);
					eessn++;
					settings.edit().putString("SNAPSHOT_COUNT", ""+eessn).commit();
				} 
				else
					PelmetraLib.showToast(mContext, R.string.snapshotFailed, o);
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(mContext, "setSnapshotBmp()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "setSnapshotBmp()", e);
		}
	}

	/**
	 * ch is one-based, 0 leaving single view; the library gets the same value.
	 */
	public void SetHdSingleCh(int ch) 
	{
		HD_SINGLE_CH = ch;
		mLiveLib.SetHdSingleCh(HD_SINGLE_CH);
	}

	/**
	 * Toggles sound. Choosing the slot that already has it turns audio off, choosing another moves
	 * it there and updates the UI marks, and -1 turns it off or does nothing when none is
	 * selected. The library takes devId+1, so off is 0.
	 */
	public void SetHdAudioPlayDev(int devId)
	{
		if(parent.AudioDev == devId)
		{
			if(devId<0) return;
			parent.mUI.updateAudioPlayDev(parent.AudioDev, false);
			parent.AudioDev = -1;
			mLiveLib.SetHdAudioCh(0);
		}
		else
		{
			if (parent.AudioDev>=0)
			{
				parent.mUI.updateAudioPlayDev(parent.AudioDev, false);
			}
			if (devId>=0)
			{
				parent.mUI.updateAudioPlayDev(devId, true);
				parent.AudioOnEnable = true;
			}
			parent.AudioDev = devId;
			mLiveLib.SetHdAudioCh(devId+1);
		}
	}

	/**
	 * Stores the grid-wide cut value and forwards it to the library; the per-slot NVR_CUT_* arrays
	 * are kept separately.
	 */
	public void SetHdCutBase(int pWS) 
	{
		HD_CUT_BASE = pWS;
		mLiveLib.SetHdCutBase(pWS);
	}

	public void SetHdCutPanel(int pole_cutPanelChooseCH) 
	{
		HD_CUT_PANEL = pole_cutPanelChooseCH;
		mLiveLib.SetHdCutPanel(pole_cutPanelChooseCH);
	}

	/**
	 * Switches the single-view device. A ch up to VideoChNum selects that channel alone; a larger
	 * ch selects a cut layout, where codes 8017 to 8021 pick 4, 9, 16, 6 or 12 cells, and
	 * repeating the call while a cut layout already shows steps to the next page of channels.
	 */
	public void setDVRCH(int ch) 
	{
		// dvrdepch is the channel shown before the switch (NVR_SINGLE_CH for independent devices);
		// 0 means a cut layout was already showing, which is what makes the page advance.
		int dvrdepch = parent.DvrDepCH;
		if(HD_SINGLE_CH==0) return;
		int devId = HD_SINGLE_CH-1;
		LiveOO o = parent.getLiveOO(devId);
		if (o==null) return;
		int newCh = ch;
		try
		{
			if (o.IsIndep)	dvrdepch = NVR_SINGLE_CH[devId];
			LOG(LL.V, "["+o.Title+"] HD Live.setDVRCH( " + dvrdepch + " => " + ch + " )");
			
			if (o.IsDVR_OSD || o.IsOldMpeg4Dvr)
				NVR_SINGLE_CH[devId] = ch;

			// Short-circuit keeps IsNvrCh[ch-1] from being read for layout codes above VideoChNum.
			o.IsGoNvr = ((ch <= o.VideoChNum) && o.IsIndep &&
					(o.IsNVR || (o.IsHybrid&&o.IsNvrCh[ch-1])));
			
			if (o.IsIndep)	NVR_SINGLE_CH[devId] = ch; 
			// A value above VideoChNum is a layout code, not a channel, so the slot leaves single
			// view.
			if (NVR_SINGLE_CH[devId] > o.VideoChNum) 
			{
				NVR_SINGLE_CH[devId] = 0;
				switch( ch ) 
				{
				case 8017: NVR_CUT_BASE[devId] = 4; break;
				case 8018: NVR_CUT_BASE[devId] = 9; break;
				case 8019: NVR_CUT_BASE[devId] = 16; break;
				case 8020: NVR_CUT_BASE[devId] = 6; break;
				case 8021: NVR_CUT_BASE[devId] = 12; break;
				default: break;
				}
			}
			LOG(LL.I, "newCh = " + newCh + ", o.IsGoNvr=" + o.IsGoNvr);
			// Cell 0 waits for an I-frame and will drop two decoded frames, unless a branch below
			// clears the count.
			WaitForIFrame[devId][0] = true;
			DecodeSkipCnt[devId][0] = 2;
		} catch (Exception e) {
		}

		if( ch <= o.VideoChNum ) 
		{
			if( o.IsIndep || o.IsDVR_Solo || o.IsOldDvrChIndep) 
			{
				String para = "video_ch="+ch;
				// Audio follows the video channel on NVR channels with audio on, unless already
				// there: channel 5 sends video_ch=5&audio_ch=5 plus the source suffix.
				if (o.IsGoNvr && o.AudioEnable.equals("true") && NVR_AUDIO_CH[devId] != ch) 
				{
					para += "&audio_ch="+ch;
					LOG("setDVRCH("+ch+") -> updateAudioCH() -> NVR_AUDIO_CH["+devId+"]="+ch);
					setAudioCH(devId, ch);
				}

				String url = para+PelmetraLib.getVideoSource(o);
				LOG(LL.V, "Live.setDVRCH("+ch+") SetParameter(1, "+url+")");
				mLiveLib.SetParameter(devId+1,url);	// LiveLib.para_id=devId+1
				mLiveLib.SetNvrSingleCh(devId,ch);
				
				o.NvrSingleCh = ch;
				// NVR channels fetch their capabilities; other channels fetch DVR capability only
				// when hasEZum is set for the channel and no myEZum data exists yet.
				if (o.IsGoNvr)
					mLiveTask.GetNvrCapability(devId);
				else
				{
					if (o.hasEZum != null && o.hasEZum.length > ch-1 && o.hasEZum[ch-1] && o.myEZum[ch-1]==null)
						mLiveTask.GetDvrCapability(devId);
				}

			} 
			else
			{
				LOG("setDVRCH("+ch+") -> setdvrchtask()");
				
				// Devices without independent channels switch through the task, and their skip
				// count is cleared here.
				mLiveLib.SetDvrNewCh(ch);
				mLiveTask.SetDvrChTask(devId,ch);
				DecodeSkipCnt[devId][0] = 0;
				mLiveLib.ClearTempImgSize(devId);
			}
		}
		else
		{
			// Cut layout. For each cell count and channel total the page advances while dvrdepch
			// is 0 and wraps to the first page, and the matching channel list is appended to
			// video_ch=. With 8 channels, 4 cells and page 41, a call moves to 42 and sends 5 6 7
			// 8; the next returns to 41 with 1 2 3 4.
			if(o.IsIndep)
			{
				String para = "video_ch=";
				int cutPanelChooseCH = NVR_CUT_PANEL[devId];
				if (NVR_CUT_BASE[devId]==4) 
				{
					if (o.VideoChNum==4) 
					{
						cutPanelChooseCH = 41;
						para += "1 2 3 4";
						NVR_CUT_PANEL[devId] = 41;
					} 
					else if (o.VideoChNum==6)
					{
						if (dvrdepch==0)
						{
							if (NVR_CUT_PANEL[devId]==41)	NVR_CUT_PANEL[devId] = 42;
							else							NVR_CUT_PANEL[devId] = 41;
						}
						if(NVR_CUT_PANEL[devId]==42)
						{  
							cutPanelChooseCH = 42;
							para += "3 4 5 6";
						}
						else
						{
							cutPanelChooseCH = 41;
							para += "1 2 3 4";
							NVR_CUT_PANEL[devId] = 41;
						}
					}
					else if (o.VideoChNum==8)
					{
						if (dvrdepch==0)
						{
							if (NVR_CUT_PANEL[devId]==41)	   NVR_CUT_PANEL[devId] = 42;
							else NVR_CUT_PANEL[devId] = 41;
	
						}
						if(NVR_CUT_PANEL[devId]==42)
						{
							cutPanelChooseCH = 42;
							para += "5 6 7 8";
						}
						else
						{
							NVR_CUT_PANEL[devId] = 41;
							cutPanelChooseCH = 41;
							para += "1 2 3 4";
						}
					}
					else if (o.VideoChNum==9)
					{
						if (dvrdepch==0)
						{
							if (NVR_CUT_PANEL[devId]==41)		NVR_CUT_PANEL[devId] = 42;
							else if (NVR_CUT_PANEL[devId]==42)	NVR_CUT_PANEL[devId] = 43;
							else NVR_CUT_PANEL[devId] = 41;
						}
						
						if(NVR_CUT_PANEL[devId]==42)
						{
							cutPanelChooseCH = 42;
							para += "5 6 7 8";
						}
						else if(NVR_CUT_PANEL[devId]==43)
						{
							cutPanelChooseCH = 43;
							// The last page takes the final four channels, 6 to 9, overlapping the
							// previous page.
							para += "6 7 8 9";
						} 
						else
						{
							cutPanelChooseCH = 41;
							para += "1 2 3 4";
							NVR_CUT_PANEL[devId] = 41;
						}
					}
					else if (o.VideoChNum == 12)
					{
						if (dvrdepch==0)
						{
							if (NVR_CUT_PANEL[devId]==41)		NVR_CUT_PANEL[devId] = 42;
							else if (NVR_CUT_PANEL[devId]==42)	NVR_CUT_PANEL[devId] = 43;
							else NVR_CUT_PANEL[devId] = 41;
						}
						
						if(NVR_CUT_PANEL[devId]==42) 
						{
							cutPanelChooseCH = 42;
							para += "5 6 7 8";
						}
						else if(NVR_CUT_PANEL[devId]==43) 
						{
							cutPanelChooseCH = 43;
							para += "9 10 11 12";
						}
						else 
						{
							cutPanelChooseCH = 41;
							para += "1 2 3 4";
							NVR_CUT_PANEL[devId] = 41;
						}
					} 
					else if (o.VideoChNum==16)
					{
						if (dvrdepch == 0)
						{
							if (NVR_CUT_PANEL[devId]==41)		NVR_CUT_PANEL[devId] = 42;
							else if (NVR_CUT_PANEL[devId]==42)	NVR_CUT_PANEL[devId] = 43;
							else if (NVR_CUT_PANEL[devId]==43)	NVR_CUT_PANEL[devId] = 44;
							else
								NVR_CUT_PANEL[devId] = 41;
						}
						
						if(NVR_CUT_PANEL[devId] == 42) 
						{
							cutPanelChooseCH = 42;
							para += "5 6 7 8";
						}
						else if(NVR_CUT_PANEL[devId] == 43) {
							cutPanelChooseCH = 43;	
							para += "9 10 11 12";
						}
						else if(NVR_CUT_PANEL[devId] == 44) 
						{
							cutPanelChooseCH = 44;
							para += "13 14 15 16";
						}
						else	
						{
							cutPanelChooseCH = 41;
							para += "1 2 3 4";
							NVR_CUT_PANEL[devId]=41;
						}
					}
					else if( o.IsSuperDvr && o.VideoChNum == 36)
					{
						if (dvrdepch == 0)
						{
							if (NVR_CUT_PANEL[devId]==41)		NVR_CUT_PANEL[devId] = 42;
							else if (NVR_CUT_PANEL[devId]==42)	NVR_CUT_PANEL[devId] = 43;
							else if (NVR_CUT_PANEL[devId]==43)	NVR_CUT_PANEL[devId] = 44;
							else if (NVR_CUT_PANEL[devId]==44)	NVR_CUT_PANEL[devId] = 45;
							else if (NVR_CUT_PANEL[devId]==45)	NVR_CUT_PANEL[devId] = 46;
							else if (NVR_CUT_PANEL[devId]==46)	NVR_CUT_PANEL[devId] = 47;
							else if (NVR_CUT_PANEL[devId]==47)	NVR_CUT_PANEL[devId] = 48;
							else if (NVR_CUT_PANEL[devId]==48)	NVR_CUT_PANEL[devId] = 49;
							else
								NVR_CUT_PANEL[devId] = 41;
						}
						
						if(NVR_CUT_PANEL[devId] == 42) 
						{
							cutPanelChooseCH = 42;
							para += "5 6 7 8";
						}
						else if(NVR_CUT_PANEL[devId] == 43) 
						{
							cutPanelChooseCH = 43;	
							para += "9 10 11 12";
						}
						else if(NVR_CUT_PANEL[devId] == 44) 
						{
							cutPanelChooseCH = 44;
							para += "13 14 15 16";
						}
						else if(NVR_CUT_PANEL[devId] == 45) 
						{
							cutPanelChooseCH = 45;
							para += "17 18 19 20";
						}
						else if(NVR_CUT_PANEL[devId] == 46) 
						{
							cutPanelChooseCH = 46;
							para += "21 22 23 24";
						}
						else if(NVR_CUT_PANEL[devId] == 47) 
						{
							cutPanelChooseCH = 47;
							para += "25 26 27 28";
						}
						else if(NVR_CUT_PANEL[devId] == 48) 
						{
							cutPanelChooseCH = 48;
							para += "29 30 31 32";
						}
						else if(NVR_CUT_PANEL[devId] == 49) 
						{
							cutPanelChooseCH = 49;
							para += "33 34 35 36";
						}
						else	
						{
							cutPanelChooseCH = 41;
							para += "1 2 3 4";
							NVR_CUT_PANEL[devId]=41;
						}
					}
				} 
				else if (NVR_CUT_BASE[devId]==6) 
				{
					if (o.VideoChNum==6) 
					{
						cutPanelChooseCH = 61;
						para += "1 2 3 4 5 6";
						NVR_CUT_PANEL[devId] = 61;
					}
					else if (o.VideoChNum==8 || o.VideoChNum==9) 
					{
						if (dvrdepch==0)
						{
							if (NVR_CUT_PANEL[devId]==61)	NVR_CUT_PANEL[devId] = 62;
							else							NVR_CUT_PANEL[devId] = 61;
						}
						if(NVR_CUT_PANEL[devId]==62)
						{
							cutPanelChooseCH = 62;
							// The second page of six takes the last six channels: 3 to 8 for eight
							// channels, 4 to 9 for nine.
							para += (o.VideoChNum==8)?"3 4 5 6 7 8":"4 5 6 7 8 9";
						}
						else
						{
							cutPanelChooseCH = 61;
							para += "1 2 3 4 5 6";
							NVR_CUT_PANEL[devId] = 61;
						}
					}
					else if (o.VideoChNum==12)
					{
						if (dvrdepch==0)
						{
							if (NVR_CUT_PANEL[devId]==61) NVR_CUT_PANEL[devId] = 62;
							else NVR_CUT_PANEL[devId] = 61;
						}
						if(NVR_CUT_PANEL[devId]==62)
						{   
							cutPanelChooseCH = 62;
							para += "7 8 9 10 11 12";
						}
						else
						{
							cutPanelChooseCH = 61;
							para += "1 2 3 4 5 6";
							NVR_CUT_PANEL[devId] = 61;
						}
					}
					else if (o.VideoChNum==16) 
					{
						if (dvrdepch == 0)
						{
							if (NVR_CUT_PANEL[devId]==61)			NVR_CUT_PANEL[devId] = 62;
							else if (NVR_CUT_PANEL[devId]==62)	NVR_CUT_PANEL[devId] = 63;
							else                               NVR_CUT_PANEL[devId] = 61;
						}
	
						if(NVR_CUT_PANEL[devId] == 62)
						{   
							cutPanelChooseCH = 62;
							para += "7 8 9 10 11 12";
						}
						else if(NVR_CUT_PANEL[devId] == 63)
						{
							cutPanelChooseCH = 63;
							// The third page of six ends at channel 16, so it overlaps the second.
							para += "11 12 13 14 15 16";
						}
						else
					      {
							cutPanelChooseCH = 61;
							para += "1 2 3 4 5 6";
							NVR_CUT_PANEL[devId]=61;
						}
					}
					else if( o.IsSuperDvr && o.VideoChNum == 36 ) {
						if (dvrdepch == 0) {
							if (NVR_CUT_PANEL[devId]==61)			NVR_CUT_PANEL[devId] = 62;
							else if (NVR_CUT_PANEL[devId]==62)	NVR_CUT_PANEL[devId] = 63;
							else if (NVR_CUT_PANEL[devId]==63)	NVR_CUT_PANEL[devId] = 64;
							else if (NVR_CUT_PANEL[devId]==64)	NVR_CUT_PANEL[devId] = 65;
							else if (NVR_CUT_PANEL[devId]==65)	NVR_CUT_PANEL[devId] = 66;
							else
							      {
								NVR_CUT_PANEL[devId] = 61;
							}
						}
	
						if(NVR_CUT_PANEL[devId] == 62)
						{   
							cutPanelChooseCH = 62;
							para += "7 8 9 10 11 12";
						}
						else if(NVR_CUT_PANEL[devId] == 63)
						{
							cutPanelChooseCH = 63;
							para += "13 14 15 16 17 18";
						}
						else if(NVR_CUT_PANEL[devId] == 64)
						{
							cutPanelChooseCH = 64;
							para += "19 20 21 22 23 24";
						}
						else if(NVR_CUT_PANEL[devId] == 65)
						{
							cutPanelChooseCH = 65;
							para += "25 26 27 28 29 30";
						}
						else if(NVR_CUT_PANEL[devId] == 66)
						{
							cutPanelChooseCH = 66;
							para += "31 32 33 34 35 36";
						}
						else
					    {
							cutPanelChooseCH = 61;
							para += "1 2 3 4 5 6";
							NVR_CUT_PANEL[devId]=61;
						}
					}
				} 
				else if (NVR_CUT_BASE[devId]==9) 
				{
					if (o.VideoChNum==8 || o.VideoChNum==9) 
					{
						cutPanelChooseCH = 91;
						para += (o.VideoChNum==8)?"1 2 3 4 5 6 7 8":"1 2 3 4 5 6 7 8 9";
						NVR_CUT_PANEL[devId] = 91;
					}
					else if(o.VideoChNum==12) 
					{
						if (dvrdepch == 0)
						{
							if (NVR_CUT_PANEL[devId]==91) NVR_CUT_PANEL[devId] = 92;
							else NVR_CUT_PANEL[devId] = 91;
						}
						if(NVR_CUT_PANEL[devId]==92) 
						{  
							cutPanelChooseCH = 92;
							// The second page of nine takes the last nine channels, 4 to 12.
							para += "4 5 6 7 8 9 10 11 12";
						}
						else
						{
							cutPanelChooseCH = 91;
							para += "1 2 3 4 5 6 7 8 9";
							NVR_CUT_PANEL[devId] = 91;
						}
					}
					else if(o.VideoChNum==16) 
					{
						if (dvrdepch == 0)
						{
							if (NVR_CUT_PANEL[devId]==91)		NVR_CUT_PANEL[devId] = 92;
							else NVR_CUT_PANEL[devId] = 91;
						}
						if(NVR_CUT_PANEL[devId]==92) 
						{  
							cutPanelChooseCH = 92;
							para += "8 9 10 11 12 13 14 15 16";
						}
						else
						{
							cutPanelChooseCH = 91;
							para += "1 2 3 4 5 6 7 8 9";
							NVR_CUT_PANEL[devId] = 91;
						}
					}
					else if( o.IsSuperDvr && o.VideoChNum == 36 ) 
					{
						if (dvrdepch == 0)
						{
							if (NVR_CUT_PANEL[devId]==91)		 NVR_CUT_PANEL[devId] = 92;
							else if (NVR_CUT_PANEL[devId]==92) NVR_CUT_PANEL[devId] = 93;
							else if (NVR_CUT_PANEL[devId]==93) NVR_CUT_PANEL[devId] = 94;
							else
							      {
								NVR_CUT_PANEL[devId] = 91;
							}
						}
						
						if(NVR_CUT_PANEL[devId]==92)		
						{   
							cutPanelChooseCH = 92;
							para += "10 11 12 13 14 15 16 17 18";
						}
						else if(NVR_CUT_PANEL[devId]==93) 
						{   
							cutPanelChooseCH = 93;
							para += "19 20 21 22 23 24 25 26 27";
						}
						else if(NVR_CUT_PANEL[devId]==94) 
						{   
							cutPanelChooseCH = 94;
							para += "28 29 30 31 32 33 34 35 36";
						}
						else 
						{
							cutPanelChooseCH = 91;
							para += "1 2 3 4 5 6 7 8 9";
							NVR_CUT_PANEL[devId] = 91;
						}
					}
				} 
				else if ( NVR_CUT_BASE[devId] == 12 ) 
				{
					if( o.IsSuperDvr && o.VideoChNum == 36 ) 
					{
						if (dvrdepch == 0)
						{
							if (NVR_CUT_PANEL[devId]==121)			NVR_CUT_PANEL[devId] = 122;
							else if (NVR_CUT_PANEL[devId]==122)	NVR_CUT_PANEL[devId] = 123;
							else
							{
								NVR_CUT_PANEL[devId] = 121;
							}
						}
						
						if(NVR_CUT_PANEL[devId]==122) 
						{   
							cutPanelChooseCH = 122;
							para += "13 14 15 16 17 18 19 20 21 22 23 24";
						}
						else if(NVR_CUT_PANEL[devId]==123) 
						{   
							cutPanelChooseCH = 123;
							para += "25 26 27 28 29 30 31 32 33 34 35 36";
						}
						else {
							cutPanelChooseCH = 121;
							para += "1 2 3 4 5 6 7 8 9 10 11 12";
							NVR_CUT_PANEL[devId] = 121;
						}
					}
				} 
				else if( NVR_CUT_BASE[devId] == 16 ) 
				{
					if (o.IsSuperDvr) 
					{
						if( o.VideoChNum == 36 ) 
						{
							if (dvrdepch == 0)
							{
								if (NVR_CUT_PANEL[devId]==161)		     NVR_CUT_PANEL[devId] = 162;
								else if (NVR_CUT_PANEL[devId]==162)	NVR_CUT_PANEL[devId] = 163;
								else
								{
									NVR_CUT_PANEL[devId] = 161;
								}
							}
							
							if(NVR_CUT_PANEL[devId]==162) 
							{   
								cutPanelChooseCH = 162;
								para += "17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
							}
							else if(NVR_CUT_PANEL[devId]==163) 
							{   
								cutPanelChooseCH = 163;
								// The third page of sixteen is the last sixteen channels, 21 to
								// 36.
								para += "21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";
							}
							else {
								cutPanelChooseCH = 161;
								para += "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
								NVR_CUT_PANEL[devId] = 161;
							}
						}
					} 
					else
					{
						// Devices that are not super DVRs have one page of sixteen.
						cutPanelChooseCH = 161;
						para += "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
						NVR_CUT_PANEL[devId] = 161;
					}
				}

				LOG( "new ch NVR_CUT_PANEL["+devId+"]=" + NVR_CUT_PANEL[devId]
						+ ", NVR_CUT_BASE"+devId+"=" + NVR_CUT_BASE[devId] );
				
				// Panel and base go to the library before the new channel list.
				mLiveLib.SetCutPanel(devId, cutPanelChooseCH);
				mLiveLib.SetCutBase(devId, NVR_CUT_BASE[devId]);
				
				// Cells 1 and up wait for an I-frame with no skip; cell 0 was set to wait above
				// and its skip count is cleared here.
				for(int i=1; i<NVR_CUT_BASE[devId]; i++)
				{
					WaitForIFrame[devId][i] = true;
					DecodeSkipCnt[devId][i] = 0;
				}
				DecodeSkipCnt[devId][0] = 0;
				
				String url = para + PelmetraLib.getVideoSourceMultiCut(o);
			 	LOG( LL.V, "Live.setDVRCH("+ch+") mLiveLib.SetParameter("+(devId+1)+", "+url+")");
				mLiveLib.SetParameter(devId+1,url);	// LiveLib.para_id=devId+1
				// 0 tells the library the slot is in a cut layout.
				mLiveLib.SetNvrSingleCh(devId,0);
			} 
			else if (o.IsDVR_DepSetCh)
			{
				// Dependent DVRs switch through the task; those without IsDVR_DepSetCh first send
				// video_ch=0.
				LOG( LL.V, "IsDVR_DepSetCh -> SetDvrChTask() => " + ch );
				mLiveLib.SetDvrNewCh(ch);
				mLiveTask.SetDvrChTask(devId, ch);
			} 
			else
			{
				LOG( LL.V, "ddd DVR dependent mLiveLib.SetParameter("+(devId+1)+", video_ch=0)");
				mLiveLib.SetParameter(devId+1,"video_ch=0");

				LOG( LL.V, "sss SetDvrChTask() => " + ch );
				
				mLiveLib.SetDvrNewCh(ch);
				mLiveTask.SetDvrChTask(devId, ch);
			}
		}
		if (parent.CareLiveRecord) parent.updateLiveRecordBtn();
	}

	/**
	 * Applies a stream setting chosen in single view: profile cameras take value as a profile
	 * index, others as a resolution or stream name, keeping the old value so an over-buffer alert
	 * can restore it.
	 */
	public void setNewStreamType(final String value, final String oldValue)
	{
		if(HD_SINGLE_CH==0) return;
		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
		if (o.IsIPCam && o.IsIpcamProfile)
		{
			o.Quality = value;
			setNewProfile();
		}
		else {
			o.HighResolution = value;
			o.PrevHighResolution = oldValue;
			if (o.IsIPCam) setNewVideoResolution();
			else setNewStreamType();
		}
	}

	private void setNewStreamType()
	{
		if(HD_SINGLE_CH==0) return;
		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
		String url = "";
		// Live maps to PC, Record to RECORD and anything else to MOBILE; HD_SINGLE_CH is already
		// the library's one-based id.
		if (o.HighResolution.equals("Live")) url = "video_source=PC";
		else if (o.HighResolution.equals("Record")) url = "video_source=RECORD";
		else url = "video_source=MOBILE";

		mLiveLib.SetParameter(HD_SINGLE_CH, url);
		LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + url);
		// True only for non-NVR devices on the Record stream.
		o.IsDVR_RecordStream = (!o.IsNVR && o.HighResolution.equals("Record"));

		// Saved as device field 8, except for cloud devices.
		if (!o.IsCloud)
			PelmetraLib.UpdateDeviceDataPref(mContext, o, 8, o.HighResolution);
		
		// Clears the one-time buffer warning flag 5 s later on a separate thread, so a later
		// overflow can warn again.
		if (AlertOverBufferSize)
		{
			new Thread(new Runnable() 
			{
				public void run() 
				{
					try
					{
						Thread.sleep(5000);
						AlertOverBufferSize = false;
					} catch (Exception e) {}
				}
			}).start();
		}
	}

	/**
	 * IP cameras without profiles change resolution by name and save it as device field 8.
	 */
	private void setNewVideoResolution() 
	{
		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
		String url = "resolution="+o.HighResolution;
		mLiveLib.SetParameter(HD_SINGLE_CH, url);
		LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + url);
		PelmetraLib.UpdateDeviceDataPref(mContext, o, 8, o.HighResolution);
	}

	private void setNewProfile() 
	{
		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
		// Quality holds a zero-based index: "0" sends profile=1, and the toast shows
		// IPCamProfileDescArr[0] when the array has it.
		o.IpcamProfileUse = Integer.parseInt(o.Quality)+1;
		String url = "profile="+o.IpcamProfileUse;
		LOG(LL.V, "new IpcamProfileUse = "+o.IpcamProfileUse+", SetParameter => "+url);
		mLiveLib.SetParameter(HD_SINGLE_CH, url);
			
		PelmetraLib.UpdateDeviceDataPref(mContext, o, 9, o.Quality);
		if (o.IPCamProfileDescArr!=null && o.IPCamProfileDescArr.length>=o.IpcamProfileUse)
			PelmetraLib.showToast(mContext, o.IPCamProfileDescArr[o.IpcamProfileUse-1]);
	}

	/**
	 * FrameRateControlValue 0 sends ON, any other value OFF; an exception, such as from a missing
	 * single-view record, is ignored.
	 */
	public void SetFrameRateControl()
	{
		try
		{
			String str = "FrameRateCtrl="+(parent.getLiveOO(HD_SINGLE_CH-1).FrameRateControlValue==0?"ON":"OFF");
			mLiveLib.SetParameter(HD_SINGLE_CH, str);
		} catch (Exception e) {}
	}

	/**
	 * Sends the ROI resolution for ePTZ. NVR channels name their channel and the direct path;
	 * turning ePTZ on picks ROI_VGA for Live or Record and ROI_QVGA otherwise after saving the
	 * current size, turning it off restores that size. Resolution-independent cameras switch
	 * between ROI sizes and their own resolution; any other device sends ROI_MOBILE.
	 */
	public void setEPTZ()
	{
		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
		if (o==null) return;
		
		String url = "Resolution=ROI_MOBILE";
		if (o.IsGoNvr) {
			url = "nvr_ch="+NVR_SINGLE_CH[HD_SINGLE_CH-1]+"&video_path=direct";
			if (parent.ePTZ_On)
			{
				if (o.HighResolution.equals("Live") || o.HighResolution.equals("Record") )
					url += "&Resolution=ROI_VGA";
				else
					url += "&Resolution=ROI_QVGA";
	
				SaveCurrentResolution();
			}
			else
				url += "&Resolution="+NvrOrgResolution;
		}
		else if (o.IsIpcamResolutionIndependent) {
			if (parent.ePTZ_On) {
				if (o.HighResolution.equals("QVGA"))	url = "&Resolution=ROI_QVGA";
				else					url = "&Resolution=ROI_VGA";
			} else {
				url = "Resolution="+o.HighResolution;
			}
		}
		
		LOG(LL.D, "setEPTZ() SetParameter=> "+url);
		mLiveLib.SetParameter(HD_SINGLE_CH, url);
	}

	/**
	 * Maps the library's current size to a name: 640x480 VGA, 1280x720 HD720P, 1280x1024 SXGA; any
	 * other size, 1920x1080 included, is stored as QVGA.
	 */
	private void SaveCurrentResolution()
	{
		int w = mLiveLib.width;
		int h = mLiveLib.height;

		String res = "QVGA";

		if (w == 640 && h == 480)			res = "VGA";
		else if (w == 1280 && h == 720)		res = "HD720P";
		else if (w == 1280 && h == 1024)	res = "SXGA";
		else res = "QVGA";

		LOG(LL.V, "SaveCurrentResolution => "+res);
		NvrOrgResolution = res;
	}

	/**
	 * Acts on the single-view device, as does SetPtzButton; with no single view the task gets -1.
	 */
	public void setEZumCGI(String cgi)
	{
		int devId = HD_SINGLE_CH-1;
		mLiveTask.SetEZumTask(devId,cgi);
	}

	public void SetPtzButton(int cmd, int param)
	{
		int devId = HD_SINGLE_CH-1;
		mLiveTask.SetPtzButtonTask(devId,cmd,param);
	}

	/**
	 * Records the audio channel and sends it both as a stream parameter on the one-based id and
	 * through the library's channel setter.
	 */
	public void setAudioCH(int devId, int ch)
	{
		NVR_AUDIO_CH[devId] = ch;
		mLiveLib.SetParameter(devId+1, "audio_ch="+ch);
		mLiveLib.SetNvrAudioCh(devId, ch);
	}

	/**
	 * Shows a freshly resized channel in single view: what is the slot, arg1 the channel index
	 * into bitmapNVR and arg2 the one-based channel.
	 */
	@SuppressLint("HandlerLeak")
	Handler updateMyLiveViewHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (HD_SINGLE_CH>0)
				parent.updateMyLiveView(bitmapNVR[msg.what][msg.arg1], msg.arg2);
			super.handleMessage(msg);
		}
	};

	/**
	 * Library report of a new frame size for a slot and channel. The size is stored, the channel's
	 * decoder is rebuilt (deinit first unless this is its first resize), a new bitmap of that size
	 * is made and the channel waits for an I-frame; in single view the parent is told to show it.
	 */
	private void __ResizeImage(int devId,int ch) 
	{
		LOG(LL.V, "Live._ResizeImage("+devId+", "+ch+") new size="+mLiveLib.width+"x"+mLiveLib.height+
						", temp-size="+LibBmpWidth[devId][ch]+"x"+LibBmpHeight[devId][ch]);
		if (!bConn[devId] || !bConnOK[devId] || bStandBy[devId])
		{
			LOG(LL.W, "PASS => bConn["+devId+"]="+bConn[devId]+", bConnOK["+devId+"]="+bConnOK[devId]+", bStandBy["+devId+"]="+bStandBy[devId]+"  return!!!");
			return;
		}

		LibBmpWidth[devId][ch] = mLiveLib.width;
		LibBmpHeight[devId][ch] = mLiveLib.height;
		LibBmpFormat[devId][ch] = mLiveLib.streamFormat;

		if (!DecoderNvrNotFirstTime[devId][ch])
			DecoderNvrNotFirstTime[devId][ch] = true;
		else
			deinitDecoder(devId, ch);

		// A failed init is logged and the resize continues.
		if (initDecoder(devId, ch) != 1)
			LOG(LL.E, "Live.__ResizeImage initDecoder("+devId+", "+ch+") Error!!!");
			
		boolean bHwDecode = parent.HW_DECODE;

		WaitForIFrame[devId][ch] = true;
		// Four bytes per pixel: a 1280x720 channel takes 3,686,400 bytes.
		bitmapNVR[devId][ch] = Bitmap.createBitmap(LibBmpWidth[devId][ch], LibBmpHeight[devId][ch],
					Bitmap.Config.ARGB_8888);

		if (HD_SINGLE_CH > 0) 
		{
			Message msg = new Message();
			msg.what = devId;
			msg.arg1 = ch;
			msg.arg2 = ch+1;
			updateMyLiveViewHandler.sendMessage(msg);
		}
	}

	/**
	 * The flag is the inverse of the argument: true clears AudioMuteOn and lets AudioStream queue
	 * frames.
	 */
	public void setAudioToggle(boolean mute) 
	{
		AudioMuteOn = !mute;
	}
	/**
	 * Posts to handlerTurnOffMic so setMicrophone(false) runs on that handler's looper whatever
	 * thread calls this.
	 */
	public void TurnOffMic()
	{
		handlerTurnOffMic.sendEmptyMessage(0);
	}
	/**
	 * Starts or stops the talk-back microphone, ignored while audio is being sent. Starting runs a
	 * new LiveMicrophone for the single-view device on its own thread; stopping ends it and lifts
	 * a forced mute.
	 */
	public void setMicrophone(boolean open)
	{
		try
		{
			if (MicrophoneSending) return;
			
			MicrophoneOn = open;
			if (MicrophoneOn)
			{
				LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
				LOG(LL.V, "start audio recorder");
				liveMicrophone = new LiveMicrophone(3, mContext, o.URI, o.LoginAuth, o.myMicShortSize, "");
				Thread aMic = new Thread(liveMicrophone);
				LOG(LL.V, "LiveMicrophone will thread.start()");
				aMic.start();
				LOG(LL.V, "<< START >>");
				
				if (MicrophoneDesc)
				{
					PelmetraLib.showToast(mContext, R.string.msg_long_click_microphone);
					MicrophoneDesc = false;
				}
				
			} else {
				LOG(LL.V, "stop audio");
				if (liveMicrophone != null)
				{
					liveMicrophone.stopMicRecord();
					liveMicrophone = null;
					LOG(LL.V, "<< STOP >>");
				}
				if (AudioMuteForce)
				{
					AudioMuteOn = false;
					AudioMuteForce = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Passes the sending state to the running microphone; the end of sending also lifts a forced
	 * mute.
	 */
	public void setLiveMicrophoneSending(boolean sending)
	{
		MicrophoneSending = sending;
		if (liveMicrophone!=null)
		{
			liveMicrophone.setMicSending(MicrophoneSending);
		}
		
		if (!sending && AudioMuteForce)
		{
			AudioMuteOn = false;
			AudioMuteForce = false;
		}
	}

	/**
	 * Library audio callback. A frame is copied into the ring only while playback is ready,
	 * nothing is being sent, sound is not muted and the next slot is free; otherwise it is dropped
	 * and logged.
	 */
	private void AudioStream(int devId) 
	{
		try
		{
			if (PlayAudioFlag && !MicrophoneSending && 
					!AudioMuteOn && AudioData[audio_add_index] == null)
			{
				// With live recording in state 2 the audio frame is also written to the recording,
				// using devId as the channel index.
				if( parent.CareLiveRecord && parent.LiveRec[devId] == 2 )SetLiveRecord(devId, false);

				// duplicate() gives an independent position, so reading the frame does not move
				// the library's buffer.
				AudioByteBuf = mLiveLib.audiostreamBuf.duplicate();
				AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
				AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen);
                // Index wraps: after slot 4 comes slot 0.
                audio_add_index = (audio_add_index + 1) % AUDIO_QUEUE_SIZE;
                handlerLiveAudio.sendEmptyMessage(0);
			}
			else 
			{
				LOG(LL.I, "Audio drop... index="+audio_add_index+", PlayAudioFlag="+PlayAudioFlag+
						", AudioMuteOn="+AudioMuteOn+", MicrophoneSending="+MicrophoneSending+
						", AudioData["+audio_add_index+"]="+AudioData[audio_add_index]);
			}
		} catch (Exception e) {
			LOG(LL.E, "AudioStream("+devId+") e="+e.toString());
    		e.printStackTrace();
		}
	}

	/**
	 * Plays the next queued frame. The frame played last time stays in its slot until this one is
	 * taken, and clearing it then is what lets AudioStream reuse that slot.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerLiveAudio = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			if (PlayAudioFlag && AudioData[audio_get_index] != null) 
			{
				if (audio_old_index != -1) 
					AudioData[audio_old_index] = null;

				audio_old_index = audio_get_index;
				audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;

				mLiveAudio.playAudio(AudioData[audio_old_index], AudioData[audio_old_index].length);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerTurnOffMic = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			setMicrophone(false);
		}
	};

	/**
	 * Redraws the slot's image views after LiveStandByReLogin's delay and lowers the pending
	 * count.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resetAllImageViewHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			tmpReset--;
			parent.mUI.ResetAllImageView(msg.what);
		}
	};
	
	/**
	 * Shows the over-buffer alert for the slot in msg.what and, for independent devices, restores
	 * the stream choice saved before the last change.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerAlertOverBufferSize = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			PelmetraLib.showAlarmDialog(mContext, R.string.alert, R.string.msg_alert_overBufferSize);
			
			int devId = msg.what;
			LiveOO o = parent.getLiveOO(devId);
			if (o.IsIndep)
			{
				o.HighResolution = o.PrevHighResolution;
				parent.setBackStreamTypePrev(o.HighResolution);
			}
		}
	};
	
	/**
	 * Library frame callback. It checks the slot, maps the frame's channel to a cell of the
	 * current layout, waits for an I-frame where needed, decodes in hardware or software, drops
	 * frames still covered by a skip count, copies the pixels into the channel bitmap and asks the
	 * parent to draw it. It also feeds recording, snapshots, PTZ state and status messages from
	 * data that came with the frame.
	 */
	private void VideoStreamImage(int devId) 
	{
		try 
		{
			if (!bConn[devId] || !bConnOK[devId] || bStandBy[devId])
			{
				LOG(LL.W, "PASS => bConn["+devId+"]="+bConn[devId]+", bConnOK["+devId+"]="+bConnOK[devId]+", bStandBy["+devId+"]="+bStandBy[devId]+"  return!!!");
				return;
			}

			LiveOO o = parent.getLiveOO(devId);
			if (o==null)
			{
				LOG(LL.W, "PASS => VideoStreamImage("+devId+") o==null return!!!");
				return;
			}

			// Message 1002 is posted on each frame of a DVR in single view.
			if (HD_SINGLE_CH > 0 && HD_SINGLE_CH == devId+1 && o.IsDVR)
				setParentMessage(1002, devId, 0);
			
			boolean  decodeBySW;
			// sub_i: channel index of this frame, chId: its cell in the cut panel
			int  chId = 0, sub_i = 0;
			
			if (o.IsIndep)
			{
				sub_i = mLiveLib.subChannel-1;
				
				// Cell examples: eight channels on page 62 show 3 to 8, so subChannel 3 is cell
				// 3-(7+8-12) = 0; sixteen channels on page 42 fall to the modulo, where subChannel
				// 6 is cell (6-1)%4 = 1.
				if (o.VideoChNum == 6 && NVR_CUT_PANEL[devId] == 42) chId = mLiveLib.subChannel-3;
				else if ( o.VideoChNum == 9 && NVR_CUT_PANEL[devId] == 43) chId = mLiveLib.subChannel-6;
				else if ( (o.VideoChNum>6&&o.VideoChNum<12) && NVR_CUT_PANEL[devId] == 62) chId = mLiveLib.subChannel-(7+o.VideoChNum-12);
				else if( o.VideoChNum == 12 && NVR_CUT_PANEL[devId] == 92) chId = mLiveLib.subChannel-4;
				else if( o.VideoChNum == 16 && NVR_CUT_PANEL[devId] == 63) chId = mLiveLib.subChannel-11;
				else if( o.VideoChNum == 16 && NVR_CUT_PANEL[devId] == 92) chId = mLiveLib.subChannel-8;
				else if( o.VideoChNum == 36 && NVR_CUT_PANEL[devId] == 163) chId = mLiveLib.subChannel-21;
				else chId = (mLiveLib.subChannel-1)%NVR_CUT_BASE[devId];
				
				// Channels before the page's first channel give a negative cell and are dropped.
				if (chId < 0)
				{
					LOG(LL.W, "LESS!! chId="+chId+", o.VideoChNum="+o.VideoChNum+", mLiveLib.subChannel="+mLiveLib.subChannel);
					return;
				}
				// The bitmap comes from __ResizeImage; frames before the first resize are dropped.
				if (bitmapNVR[devId][sub_i] == null)
				{
					LOG(LL.W, "what??? bitmapNVR["+sub_i+"] == null !!!");
					return;
				}
				// In single view, frames from other channels are ignored.
				if (NVR_SINGLE_CH[devId] > 0 && o.NvrSingleCh!=mLiveLib.subChannel)
				{
					LOG(LL.W, "PASS => NVR SingleCH but DvrSingleCH("+o.NvrSingleCh+") != mLiveLib.subChannel("+mLiveLib.subChannel+") return!");
					return;
				}
			}
			
			// A device with several audio channels and none chosen gets channel 1 while playback
			// is ready.
			if (PlayAudioFlag && o.AudioChNum>1 && NVR_AUDIO_CH[devId]==0)
				setAudioCH(devId,1);

			mDecoder.nOutImageWidth = mLiveLib.width;
			mDecoder.nOutImageHeight = mLiveLib.height;

			// Post-process flags: 16 by default, 17|4 = 21 for image mode 1, 17 for mode 3 on
			// devices that are neither NVR nor multistream-independent; 0x40 is then added, so the
			// default becomes 0x50.
			byte show = 16;
			if (mLiveLib.imageMode == 1) show = 17 | 4;
			else if (mLiveLib.imageMode == 3 && !o.IsNVR &&
					 !o.IsMultistreamIndep) show = 17;

			show = (byte) (show | 0x40);
			mDecoder.bPostProcess = show;
			if (o.IsIndep)
			{
				// Size or format changed without a resize callback for this channel: only the
				// bitmap is remade, the decoder is kept.
				if( LibBmpWidth[devId][sub_i] != mLiveLib.width ||
					LibBmpHeight[devId][sub_i] != mLiveLib.height ||
					LibBmpFormat[devId][sub_i] != mLiveLib.streamFormat) 
				{
					LOG(LL.V, "xxx resize image LibBmpWidth("+devId+","+sub_i+") size="+LibBmpWidth[devId][sub_i]+"x"+LibBmpHeight[devId][sub_i]);
					LOG(LL.V, "xxx resize image LiveLib("+devId+","+sub_i+") size="+mLiveLib.width+"x"+mLiveLib.height);
					LibBmpWidth[devId][sub_i] = mLiveLib.width;
					LibBmpHeight[devId][sub_i] = mLiveLib.height;
					LibBmpFormat[devId][sub_i] = mLiveLib.streamFormat;
					bitmapNVR[devId][sub_i] = Bitmap.createBitmap(LibBmpWidth[devId][sub_i], LibBmpHeight[devId][sub_i], Bitmap.Config.ARGB_8888);
				}

				// Cell 0's flag also governs single view, so after setDVRCH the first I-frame of
				// the chosen channel clears it.
				if( WaitForIFrame[devId][0] &&
					(chId==0 || NVR_SINGLE_CH[devId]>0) ) 
				{
					if( mLiveLib.isIFrame == 1) {
						LOG(LL.I,  "<<"+"<"+chId+">>> got a iFrame!!!");
						WaitForIFrame[devId][0] = false;
					} else {
						LOG(LL.V, "<<"+"<"+chId+">>> wait for iFrame --> return!!!");
						return;
					}
				} 
				else if( chId > 0 && WaitForIFrame[devId][chId] ) 
				{
					if(mLiveLib.isIFrame == 1) {
						LOG(LL.I,  "<<"+"<"+chId+">>> got a iFrame!!!");
						WaitForIFrame[devId][chId] = false;
					} else {
						LOG(LL.V, "<<"+"<"+chId+">>> wait for iFrame --> return!!!");	
						return;
					}
				}
			}
			else
			{
				if(WaitForIFrame[devId][0]) 
				{
					if(mLiveLib.isIFrame == 1) {
						LOG(LL.I,  "<<<0>>> normal got a iFrame!!!");
						WaitForIFrame[devId][0] = false;
					} else {
						LOG(LL.V, "<<<0>>> normal wait for iFrame --> return!!!");
						return;
					}
				}			
			}

			if (o.IsIndep)
			{
				// Hardware decoding needs the parent setting, a slot state below 2 and gestureFlag
				// off. Slot states: 0 untried, 1 hardware works, 2 moved to software.
				boolean decodeByHW = false;
				if(parent.HW_DECODE && parent.HwDecodeSlotEn[MAX_CH*devId+sub_i] < 2 &&
						!gestureFlag)
					decodeByHW = true;
				
				if (decodeByHW)
				{
					int iDevId = MAX_CH*devId+sub_i;
					int v_decodeResult = mHwDecoder.decoderDecode(iDevId, mLiveLib.bitstreamBuf,
							mLiveLib.buflen, mLiveLib.isIFrame==1,
							mLiveLib.width, mLiveLib.height);
					
					// -444 means the hardware decoder was reset for a new size; the cell waits for
					// the next I-frame.
					if (v_decodeResult == -444) 
					{ // resize
						Log.v("HW_MEDIACODEC", "resize image and init decoder and not i-frame, so return!");
						WaitForIFrame[devId][chId] = true;
						return;
					}
					else if (v_decodeResult != 1)
					{
						LOG(LL.E,  "HW decoderDecode("+iDevId+") error! subChannel="+mLiveLib.subChannel+
								", devId="+devId+", chId="+chId+" DvrSingleCH="+o.NvrSingleCh);
						// A slot that had worked and now fails moves to software for good; if this
						// frame is not an I-frame the cell waits for one first.
						if (parent.HwDecodeSlotEn[iDevId] == 1) {
							parent.HwDecodeSlotEn[iDevId] = 2;
							LOG(LL.E,  "switch to Software decode!!!");
							if (mLiveLib.isIFrame!=1) {
								WaitForIFrame[devId][chId] = true;
								return;
							}
						}
					}
					
					// The first hardware result settles an untried slot: 1 keeps hardware,
					// anything else moves it to software.
					if (parent.HwDecodeSlotEn[iDevId] == 0)
					{
						parent.HwDecodeSlotEn[iDevId] = (v_decodeResult == 1)? 1 : 2;
						if (v_decodeResult==1) Log.v("HW_MEDIACODEC", "HW DECODE ch-"+(sub_i+1)+" -> "+(v_decodeResult==1?"true":"false"));
						else Log.d("HW_MEDIACODEC", "HW DECODE ch-"+(sub_i+1)+" -> "+(v_decodeResult==1?"true":"false"));
					}

					decodeBySW = (parent.HwDecodeSlotEn[iDevId] == 1) ? false : true ;
				}
				else
					decodeBySW = true;
			
				int iRet=1;
				if (decodeBySW)
					iRet = mDecoder.decoderDecode(MAX_CH*devId+sub_i,mLiveLib.bitstreamBuf,mLiveLib.buflen);
				
				
				if (iRet !=1)
				{
					LOG(LL.W,  "~~~ DecoderDecode error -> "+iRet+", subChannel="+mLiveLib.subChannel+", chId="+chId+" DvrSingleCH="+o.NvrSingleCh);
					return;
				}
				// Cell 0's skip count also covers single view, matching the I-frame rule above.
				if( DecodeSkipCnt[devId][0] > 0 && 
					(chId==0 || NVR_SINGLE_CH[devId]>0) ) 
				{
					LOG(LL.I, "<<"+"<"+chId+">>> Drop DecodeSkipCnt[0]="+DecodeSkipCnt[devId][0]+" sub-"+mLiveLib.subChannel+"   return!!!");
					DecodeSkipCnt[devId][0]--;
					return;
				}
				
				if( chId>0 && DecodeSkipCnt[devId][chId] > 0 ) 
				{
					LOG(LL.I, "<<"+"<"+chId+">>> Drop DecodeSkipCnt["+chId+"]="+DecodeSkipCnt[devId][chId]+" sub-"+mLiveLib.subChannel+"   return!!!");
					DecodeSkipCnt[devId][chId]--;
					return;
				}

				if (parent.CareLiveRecord && (parent.LiveRec[sub_i] == 1 || parent.LiveRec[sub_i] ==2 ))
					SetLiveRecord(sub_i, true);

				// asIntBuffer starts at the buffer's position, so position 0 makes the view begin
				// at the first pixel.
				mDecoder.bitstreamBuf.position(0);
				intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
				bitmapNVR[devId][sub_i].copyPixelsFromBuffer(intBuffer);

				if( NVR_SINGLE_CH[devId] > 0 )
				{
					if (o.IsGoNvr)
					{
						// Check Ptz mode Data
						if ( mLiveLib.statusMask > 0 && (NVR_SINGLE_CH[devId] > 0) && (mLiveLib.statusMask & 0x01) > 0 )
						{
							// Bit 0 of statusMask says bit 0 of statusValue is valid; a change in
							// that bit posts 1012.
							boolean s = ((mLiveLib.statusValue&0x01) == 0x01);
							if( s != o.myPtzDPTZOn )
							{
								LOG(LL.D, "--> showDPTZ_Btns("+NVR_SINGLE_CH[devId]+") -> "+s);
								o.myPtzDPTZOn = s;
								setParentMessage(1012, devId, 0);
							}
						}

						// 0x80 marks eptzValue as valid and 0x81 means ePTZ on: 0x81 gives true,
						// 0x80 false, and 0x01 alone is ignored; a change posts 1009.
						if ((mLiveLib.eptzValue & 0x80) > 0)
						{
							boolean s;
							if (NVR_SINGLE_CH[devId] > 0)
								s = ((mLiveLib.eptzValue & 0x81) == 0x81);
							else
								s = false;
							
							if (parent.ePTZ_On != s)
							{
								LOG(LL.D, "--> showEPtzBtnIcon("+NVR_SINGLE_CH[devId]+") -> "+parent.ePTZ_On);
								parent.ePTZ_On = s;
								setParentMessage(1009, devId, 0);
							}
						}
					}
				}
				else
				{
					// Cover and loss read bit subChannel-1 but are stored by cell, so the flags
					// follow what each cell shows.
					parent.bVCoverNVR[chId] = (mLiveLib.coverCH > 0 && ((mLiveLib.coverCH >> (mLiveLib.subChannel - 1)) & 1) > 0 && !o.SupervisorCovertUnlock);
					parent.bVLossNVR[chId] = (mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH >> (mLiveLib.subChannel - 1)) & 1) > 0);

					// A cell flagged by setSnapshotBmp saves this frame. eessNVR counts down even
					// for covered or lost cells, and at 0 message 2001 reports the saved numbers
					// if any were saved; a failed write posts 2002 with the cell.
					if (snapshot_nvr_flag[chId]) 
					{
						snapshot_nvr_flag[chId] = false;
						eessNVR--;
						if (!parent.bVCoverNVR[chId] && !parent.bVLossNVR[chId]) 
						{
							String fileName = PelmetraLib.getMediaFilesDirPath(mContext) + "/" + o.Title + "-CH"+mLiveLib.subChannel+"-"+DecFormat.format(eessn)+".jpg";
							if (mDecoder.DecoderSaveJpg(0, fileName, mDecoder.bitstreamBuf) > 0) 
							{
								eessStr += (" #"+eessn);
								eessn++;
								settings.edit().putString("SNAPSHOT_COUNT", ""+eessn).commit();
							} 
							else
								setParentMessage(2002, devId, chId);
						}
	
						if (eessNVR < 1) 
							if (!eessStr.equals("")) setParentMessage(2001, devId, chId);
					}
				}
				
				Message msg = new Message();
				msg.what = devId;
				msg.arg1 = sub_i;
				msg.arg2 = chId;
				parent.handlerDrawBitmap.sendMessage(msg);
			}
			else
			{
				// Non-independent devices use decoder slot MAX_CH*devId and bitmap 0, and are
				// decoded in software only.
				int iRet = mDecoder.decoderDecode(MAX_CH*devId, mLiveLib.bitstreamBuf, mLiveLib.buflen);
				if( iRet != 1 )
				{
					LOG(LL.W,  "000 DecoderDecode error -> "+iRet+", subChannel="+mLiveLib.subChannel
							+", iFrame="+mLiveLib.isIFrame+", len="+mLiveLib.buflen+" return!!!");
					return;
				}
				
				if (DecodeSkipCnt[devId][0] > 0 ) 
				{
					LOG(LL.V, "<<<0>>> Drop DecodeSkipCnt[0]="+DecodeSkipCnt[devId][0]+" sub-"+mLiveLib.subChannel+"   return!!!");
					DecodeSkipCnt[devId][0]--;
					return;
				}
				
				if( parent.CareLiveRecord && (parent.LiveRec[sub_i] == 1 || parent.LiveRec[sub_i]==2))
					SetLiveRecord(sub_i, true);

				mDecoder.bitstreamBuf.position(0);
				intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
				bitmapNVR[devId][0].copyPixelsFromBuffer(intBuffer);
				
				if((NVR_SINGLE_CH[devId] != 0) || o.IsDVR_OSD)
				{
					// Check Ptz mode Data
					if ( mLiveLib.statusMask > 0 && (NVR_SINGLE_CH[devId] > 0) && (mLiveLib.statusMask & 0x01) > 0 )
					{
						boolean s = ((mLiveLib.statusValue&0x01) == 0x01);
						if( s != o.myPtzDPTZOn)
						{
							o.myPtzDPTZOn = s;
							setParentMessage(1012, devId, 0);
						}
					}
					// The record flag is bit NVR_SINGLE_CH-1 of recordCH and holds only for
					// non-DVR devices; 1008 is posted when the device record marks that channel as
					// recording.
					parent.bRecord = (!o.IsDVR && mLiveLib.recordCH > 0 && NVR_SINGLE_CH[devId] <= MAX_CH && (mLiveLib.recordCH >> (NVR_SINGLE_CH[devId] - 1) & 1) > 0);
					if ((NVR_SINGLE_CH[devId] > 0) && (NVR_SINGLE_CH[devId] <= MAX_CH) && (o.myRecord != null) && (o.myRecord.length > 0) && (o.myRecord[NVR_SINGLE_CH[devId] - 1]))
						setParentMessage(1008, devId, 0);
				}
				
				Message msg = new Message();
				msg.what = devId;
				msg.arg1 = 0;
				parent.handlerDrawBitmap.sendMessage(msg);
			}

			// The first frame after a login posts 1023 once and schedules the follow-up CGI
			// queries.
			if (o.CheckLoginInfo == false) 
			{
				o.CheckLoginInfo = true;
				setParentMessage(1023, devId, 0);
				checkOtherCgiTask(devId,o);
			}
			
			if (parent.DevInfoFlag)
			{
				infoQuality[devId] = mLiveLib.quality;
				infoServerTime[devId] = mLiveLib.serverTime;
				infoOnlineUser[devId] = mLiveLib.onlineUser;
				setParentMessage(1000, devId, sub_i);
			}
			// When the device reports a frame-rate control value different from the record, the
			// record takes it, is cached and 1024 is posted.
			if( o.IsSupportFrameRateControl && mLiveLib.frameratectrlFlag != 0 &&
				mLiveLib.frameratectrlValue != o.FrameRateControlValue ) 
			{
				o.FrameRateControlValue = mLiveLib.frameratectrlValue;
				setParentMessage(1024, devId, 0);
				LiveCacheInfo.SetCacheInfo(mContext, o);
			}
			
			if (!o.IsDVR)
			{
				// With no info flag the text is a single space; 1006 is posted only when the text
				// changes.
				String str = mLiveLib.ipcamInfoFlag == 0 ? " " : mLiveLib.ipcamInfo;
				if( !str.equals(IPCamInfo) )
				{
					IPCamInfo = str;
					setParentMessage(1006, devId, 0);
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(mContext, "_VideoStreamImage()", e);
		} catch (OutOfMemoryError e) {
			// Out of memory drops this frame; the next frame tries again.
			LOG(LL.E, "Live._VideoStreamImage() => Out of memory error :(");
            e.printStackTrace();
            System.gc();
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "_VideoStreamImage()", e);
		}
	}

	/**
	 * Schedules follow-up queries for non-guest devices: channel titles after 600 ms for DVRs that
	 * display them, and presets or status after 1200 ms for hybrids with a CIF or 4CIF sub-stream
	 * and for non-independent devices other than old MPEG-4 DVRs.
	 */
	private void checkOtherCgiTask(int devId, LiveOO o)
	{
		if (o.GuestFlag) return;
		
		if (o.IsDisplayChTitle && o.IsDVR && !o.IsVideoServer)
			handlerGetChannelTitleTask.sendEmptyMessageDelayed(devId, 600);
		
		if ((o.IsHybrid && (o.SubStreamResolution.equals("CIF")||o.SubStreamResolution.equals("4CIF"))) ||
			!o.IsIndep && !o.IsOldMpeg4Dvr)
			handlerCheckOtherCgiTask.sendEmptyMessageDelayed(devId, 1200);
	}

	/**
	 * Fetches channel titles once the slot is logged in. While login info is missing or the task
	 * is busy it retries every 600 ms; retries need API 17 or later, where Activity.isDestroyed
	 * exists, and stop once the activity is gone.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerGetChannelTitleTask = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			int devId = msg.what;
			
			try {
				if (devId<bConnOK.length && bConnOK[devId] && !bStandBy[devId])
				{
					LiveOO o = parent.getLiveOO(devId);
					if (o==null)
					{
						return;
					}
					else if(!o.GotLoginInfo || isBusy())
					{
						LOG(LL.W, "wait for GotLoginInfo... o.GotLoginInfo="+o.GotLoginInfo+", isBusy()="+isBusy());
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && !parent.parent.isDestroyed())
							handlerGetChannelTitleTask.sendEmptyMessageDelayed(devId, 600);

						return;
					}
					
					mLiveTask.GetChannelTitleTask(devId);
				}
				else
					LOG(LL.W, "handlerGetChannelTitleTask("+devId+") but login NOT!");
			}catch (Exception e) {}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerCheckOtherCgiTask = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			CheckOtherCgiTask(msg.what);
		}
	};

	/**
	 * Same retry rule at 1200 ms; then non-DVR devices with presets load them, otherwise devices
	 * with LED or alarm-out controls load their status.
	 */
	private void CheckOtherCgiTask(int devId)
	{
		try {
			if (devId<bConnOK.length && bConnOK[devId] && !bStandBy[devId])
			{
				LiveOO o = parent.getLiveOO(devId);
				if (o==null) 	return;
				if (o.GuestFlag) return;
				
				if(!o.GotLoginInfo || isBusy())
				{
					LOG(LL.W, "wait for GotLoginInfo... o.GotLoginInfo="+o.GotLoginInfo+", isBusy()="+isBusy());
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && !parent.parent.isDestroyed())
						handlerCheckOtherCgiTask.sendEmptyMessageDelayed(devId, 1200);

					return;
				}
				
				if (!o.IsDVR && o.SupportPreset)
					mLiveTask.GetPresetTask(devId);
				else if (o.myLED || o.myAlarmOut)
					mLiveTask.GetStatusTask(devId);
			}
			else 
				LOG(LL.W, "CheckOtherCgiTask("+devId+") but login NOT!");
		} catch (Exception e) {}
	}
	
	/**
	 * 0 best, 1 high, 2 normal; any other quality value reads as basic.
	 */
	public String getQualityStr(int devId) 
	{
		int idx = R.string.qualityBasic;
		switch(infoQuality[devId])
		{
		case 0: 	idx = R.string.qualityBest;	break;
		case 1: 	idx = R.string.qualityHigh;	break;
		case 2: 	idx = R.string.qualityNormal;	break;
		default:	idx = R.string.qualityBasic;	break;
		}
		return mContext.getString(idx);
	}

	public String getAudioStr(LiveOO o) 
	{
		int idx = (o.AudioEnable.equals("true")? R.string.audioOn:R.string.audioOff );
		return mContext.getString(idx);
	}

	private LiveMicrophone liveMicrophone;
	/**
	 * Number of stand-by redraws still pending; sets the delay in LiveStandByReLogin.
	 */
	int tmpReset = 0;
	
	private LiveAudio mLiveAudio;
	private DecoderJNILib mDecoder;
	private DecoderMediaCodec mHwDecoder;
	/**
	 * Last callback code per slot; 255 after a successful login until the first callback.
	 */
	private int[] mMsg;

	/**
	 * RTSP URL per slot, built in LiveRTSPConnect and used by LiveLoginTask.
	 */
	private String[] url;
	private LiveViewHd_LiveTask mLiveTask;
	/**
	 * LogoutFlag stops new starts, polling and non-logout callbacks; ReleaseAllFlag routes the
	 * last logout to ReleaseAllObj; AlertOverBufferSize limits the buffer warning to one until
	 * re-armed; checkFirstMsgIsRelogin and TryTcpLogin drive the -2 handling in the callback.
	 */
	private boolean LogoutFlag = false, ReleaseAllFlag = false, AlertOverBufferSize = false, 
			checkFirstMsgIsRelogin = false, TryTcpLogin = false;
	private boolean GotAutoLogin = false, LivePollingFlag;

	SharedPreferences settings;
	private String NvrOrgResolution = "QVGA";
	/**
	 * Next snapshot number, stored as SNAPSHOT_COUNT after each saved file.
	 */
	private int eessn = 1;
	/**
	 * Cut cells still to be saved for the current multi-cell snapshot.
	 */
	private int eessNVR = 0;
	public String eessStr = "";
	/**
	 * Cells flagged by setSnapshotBmp, indexed by cell.
	 */
	private boolean[] snapshot_nvr_flag = new boolean[MAX_CH];

	public boolean AudioMuteOn, AudioMuteForce;
	private boolean MicrophoneOn = false, MicrophoneSending = false;
	/**
	 * Audio ring: audio_add_index is the next slot AudioStream fills, audio_get_index the next one
	 * played, audio_old_index the last played, -1 before the first.
	 */
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private int audio_add_index = 0, audio_get_index = 0, audio_old_index = -1;
	private boolean PlayAudioFlag, NattPollingFlag;
	public String IPCamInfo = "";

	/**
	 * Formats passed to the recorder; initDecoder resets both.
	 */
	private int RecVideoStreamType = DecoderJNILib.AVC_STREAM_TYPE_H264_VIDEO, RecAudioStreamType = DecoderJNILib.AVC_STREAM_TYPE_PCM16_AUDIO_2;

	/**
	 * Closes the recording of channel msg.what, returns it to state 0, shows the save result if
	 * the user applied it and refreshes the record button.
	 */
	@SuppressLint("HandlerLeak")
	Handler ConverterEndHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int iChannel = msg.what;
			int r = mDecoder.ConverterEnd(iChannel);
			LOG(LL.V, "REC2: ConverterEnd("+iChannel+") -> "+r);

			parent.LiveRec[iChannel] = 0;
			if (parent.LiveRecApplyFlag)
			{
				PelmetraLib.showToast(mContext, (r==1?R.string.save2mediaOk:R.string.saveDeviceFail));
				parent.LiveRecApplyFlag = false;
			}
			
			parent.updateLiveRecordBtn();
			if (parent.LiveRecEdit)
				parent.LiveRecordBtnShow(true);
		}
	};

	/**
	 * Drives a channel's live recording by the parent's LiveRec state: 1 waits for an I-frame,
	 * then opens an MP4 named uuid_channel_timestamp plus a PNG still and moves to 2; 2 writes the
	 * current video frame (Type true) or audio frame; 3 schedules ConverterEnd 600 ms later.
	 */
	public void SetLiveRecord(int ch, boolean Type)
	{
		try
		{
			// Starting only on an I-frame makes the file begin at a key frame.
			if ((mLiveLib.isIFrame == 1) && (parent.LiveRec[ch] == 1))
			{
				String fileName = PelmetraLib.getMediaFilesDirPath(mContext)+"/"+parent.ko.uuid+"_"+ch+"_"+mLiveLib.videoTimeStamp+".mp4";
				int iRet = mDecoder.ConverterInit(ch, mLiveLib.bitstreamBuf, mLiveLib.buflen, RecVideoStreamType, RecAudioStreamType, 80, 100, fileName);
				LOG(LL.V, "REC0: Init("+ch+", "+fileName+") -> "+iRet);
				if (iRet == 1)
				{
					String osdFile = PelmetraLib.getMediaFilesDirPath(mContext)+"/"+parent.ko.uuid+"_"+ch+"_"+mLiveLib.videoTimeStamp+".png";
					mDecoder.DecoderSaveJpg(ch, osdFile, mDecoder.bitstreamBuf);
					parent.LiveRec[ch] = 2;
				}
			}

			if (parent.LiveRec[ch] == 2)
			{
				int iRet;
				if (Type)
				{
					int ts = mLiveLib.videoTimeStamp;
					// frame type: I-frame or P-frame
					int frameType = (mLiveLib.isIFrame == 1) ? mDecoder.AVC_RECORD_FRAME_MPEG4_I : mDecoder.AVC_RECORD_FRAME_MPEG4_P;
					iRet = mDecoder.converterWriteFrame(ch, mLiveLib.bitstreamBuf, mLiveLib.buflen, ts, RecVideoStreamType, mLiveLib.width, mLiveLib.height, frameType);
					LOG(LL.V, "REC(V):["+mLiveLib.subChannel+"] Write("+ch+", buf, "+mLiveLib.buflen+", "+ts+", "+RecVideoStreamType+", "+mLiveLib.width+", "+mLiveLib.height+", "+frameType+") -> "+iRet);
				}
				else
				{
					int ts = mLiveLib.audioTimeStamp;
					iRet = mDecoder.converterWriteFrame(ch, mLiveLib.audiostreamBuf, mLiveLib.audioLen, ts, RecAudioStreamType, 0, 0, 0);
					LOG(LL.V, "REC(A): Write("+ch+", buf, "+mLiveLib.audioLen+", "+ts+", "+RecAudioStreamType+", 0, 0, 0) -> "+iRet);
				}
			}
			else if( parent.LiveRec[ch] == 3 )
				ConverterEndHandler.sendEmptyMessageDelayed(ch, 600);
		}
		catch (Exception e)
		{
			LOG(LL.E, "SetLiveRecord("+ch+","+Type+") e="+e.toString());
    		e.printStackTrace();
		}
	}

	/**
	 * Makes every live, non-stand-by slot wait for an I-frame on cell 0 and, for independent
	 * devices, on each cell of its cut layout.
	 */
	public void SetWaitForIFrame()
	{
		try
		{
			for (int i=0; i<bConnOK.length; i++)
			{
				if (bConnOK[i] && !bStandBy[i])
				{
					LiveOO o = parent.getLiveOO(i);
					if (o==null) continue;
					WaitForIFrame[i][0] = true;
					if (o.IsIndep)
						for (int j=1; j<NVR_CUT_BASE[i]; j++)
							WaitForIFrame[i][j] = true;
				}
			}
		}
		catch (Exception e)
		{
			LOG(LL.E, "SetWaitForIFrame() -> e="+e.toString());
    		e.printStackTrace();
		}
	}
	
	/**
	 * Uuids of devices with an open NATT tunnel; NattPolling and disConnNatt lock on this list.
	 */
	public List<String> listNatt = new ArrayList<String>();

	/**
	 * Reports whether the live task is busy; the CGI handlers wait while it is.
	 */
	public boolean isBusy()
	{
		return mLiveTask.isBusy();
	}
}
