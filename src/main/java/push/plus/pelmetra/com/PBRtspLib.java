/*
 * Runs one RTSP playback session for a PlaybackCgi screen, turning native stream callbacks into
 * decoded bitmaps, audio buffers and playback time or status updates. Init creates the LiveJNILib
 * with a callback, and Login builds a playback URL and logs in; only after a successful login are
 * frames, audio and control strings processed. Each video frame is decoded per sub-channel by a
 * shared DecoderJNILib into that channel's ARGB bitmap, which goes to the parent together with
 * time and status changes. DeInit tears down either at once or, after a successful login, through
 * a background thread that waits on mMsg, logs out and then frees decoders, the library and
 * bitmaps.
 */
package push.plus.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmetra.playback.PlaybackCgi;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.TypeDefine;

import java.nio.IntBuffer;

public class PBRtspLib implements TypeDefine {
	/**
	 * Static, so shared by every instance: set false by a successful Login and at the start of a
	 * logged-in DeInit, and set true again once teardown finishes or login fails.
	 */
	public static boolean LogOutOkFlag = true;

	PlaybackCgi parent_cgi;
	private LiveOO liveInfo;

	private DecoderJNILib mDecoder;
	private LiveJNILib mLiveLib;

	private boolean PASS_ALL = false;
	private String url;
	/**
	 * Last callback message except -7; 255 means no message has arrived yet, which the logout
	 * thread waits on.
	 */
	private int mMsg = 255;
	private int ManualFreeFlag = 0;
	/**
	 * Stays false until a message greater than -8 arrives, and while false a -2 is handled as -1.
	 */
	private boolean checkFirstMsgIsRelogin = false;
	private boolean HasLoginResponse = false;
	private boolean FirstLoginFlag = true;
	private boolean FirstDrawFlag = true;
	private boolean LoginOkFlag = false;
	/**
	 * Per sub-channel size and stream format last applied to the bitmap and decoder, indexed 0 to
	 * 35.
	 */
	public int[] LibBmpWidth = new int[36];
	public int[] LibBmpHeight = new int[36];
	public int[] LibBmpFormat = new int[36];

	private String TmpServerTime = "";
	private int TmpRtspPbStatus = 0;
	private String VideoChannelSet = "1";
	private boolean PlayAudioFlag = false;
	private String AudioChannel = "0";

	private boolean doingDeInitFlag = false;

	public Bitmap bitmapNVR[] = new Bitmap[36];
	/**
	 * DecoderInit marks channels that deinitDecoderAll releases, DecoderNvrNotFirstTime lets the
	 * first resize skip the deinit, and WaitForIFrame drops frames after a decoder reset until an
	 * I-frame arrives.
	 */
	private boolean[] DecoderInit = new boolean[36];
	private boolean[] DecoderNvrNotFirstTime = new boolean[36];
	private boolean[] WaitForIFrame = new boolean[36];
	private int[] DecodeSkipCnt = new int[36];
	private IntBuffer intBuffer;

	/**
	 * The context is cast to PlaybackCgi, so any other Context type throws ClassCastException
	 * here.
	 */
	public PBRtspLib(Context context, LiveOO live) {
		this.parent_cgi = (PlaybackCgi) context;
		this.liveInfo = live;
	}

	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "PBRtspLib", msg);
	}

	private void LOG(String msg) {
		PelmetraLib.LOG(LL.D, "PBRtspLib", msg);
	}

	/**
	 * Must run before Login and SetPassAll, which use mLiveLib without a null check; a non-numeric
	 * stream cache preference makes parseInt throw here.
	 */
	public int Init() {
		LiveJNILib.Callback mCallback = new LiveJNILib.Callback() {
			@Override
			public void _AlertOverBufferSize(int bufsize) {
			}

			@Override
			public void _ShowErrorCBLog(int subChannel, int iMsg, int iResponseCode) {
				LOG(LL.V, "_ShowErrorCBLog()...channel=" + subChannel + ", iMsg=" + iMsg
						+ ", iRes=" + iResponseCode);
				// Turning a first -2 into -1 keeps mMsg from ending as -2, so DeInit still takes
				// the logout-thread path rather than destroying at once.
				if (!checkFirstMsgIsRelogin && iMsg == -2) {
					iMsg = -1;
				}
				if (iMsg > -8) {
					checkFirstMsgIsRelogin = true;
				}
				// A -7 leaves mMsg at its previous value.
				if (iMsg != -7) {
					mMsg = iMsg;
				}
				// Codes 0, -1 and -2 count as a login response for IsHasLoginResponse.
				if (iMsg == 0 || iMsg == -1 || iMsg == -2) {
					HasLoginResponse = true;
				}
				LOG(LL.V, "showErrorCBLog " + iMsg);
				if (iMsg == 0) {
					LOG(LL.V, "AVC_CALLBACK_LOGIN_OK 0");
				} else if (iMsg == -1) {
					parent_cgi._ErrNoRecordData();
				} else if (iMsg == -2) {
					LOG(LL.I, "showErrorCBLog AVC_CALLBACK_RELOGIN (-2)");
					parent_cgi._ErrNoRecordData();
				} else if (iMsg == -3) {
				} else if (iMsg == -4) {
				} else if (iMsg == -7) {
				} else if (iMsg == -8) {
				} else if (iMsg == -9) {
					LOG(LL.I, "showErrorCBLog -9");
				} else {
					LOG(LL.V, "LLL GetErrorCB iMsg = " + iMsg + ", iResponseCode = "
							+ iResponseCode);
				}
			}

			@Override
			public void _ResizeImage(int devId, int chId) {
				LOG(LL.I, "_ResizeImage devId=" + devId + ", chId=" + chId);
				__ResizeImage(chId);
			}

			@Override
			public void _VideoStreamImage(int subChannel) {
				// Frames and audio are dropped until Login has returned 1 and after DeInit clears
				// LoginOkFlag.
				if (!LoginOkFlag) {
					LOG(LL.W, "_VideoStreamImage(" + subChannel + ") but login NOT!");
					return;
				}
				VideoStreamImage();
			}

			@Override
			public void _AudioStream(int subChannel) {
				if (!LoginOkFlag) {
					LOG(LL.W, "_AudioStream(" + subChannel + ") but login NOT!");
					return;
				}
				AudioStream(subChannel);
			}

		};
		LOG(LL.W, "new LiveJNILib() ...");
		mLiveLib = new LiveJNILib(true, liveInfo.VideoChNum, mCallback);
		mLiveLib.SetIsRtspPB(true);
		mLiveLib.InitBuffer("");
		mLiveLib.SetCache(Integer.parseInt(PelmetraLib.pref_stream_cache));
		LOG(LL.W, "new LiveJNILib() ... ... OK");
		return 1;
	}

	/**
	 * Commas become semicolons, and the command is sent only when logged in. Example: video "1,2",
	 * action 1, audio off gives "channel_change#source\nvideo:1;2\naudio:0\nsource:pc", while a
	 * single channel "3" ends with "source:record".
	 */
	public int SetRtspPbCtrl(String video, int action) {
		String att;

		VideoChannelSet = video.replace(",", ";");

		LOG(LL.V, "mLiveLib.SetRtspPbCtrl() VideoChannelSet=" + VideoChannelSet);

		if (PlayAudioFlag)
			att = AudioChannel;
		else
			att = "0";

		LOG(LL.E, "mLiveLib.SetRtspPbCtrl() SetParameter ===> video:" + VideoChannelSet
				+ ", audio:" + att);
		String s = "channel_change\n" + "video:" + VideoChannelSet + "\n" + "audio:" + att;

		if (action == 1) {
			if (VideoChannelSet.contains(";"))
				s = "channel_change#source\n" + "video:" + VideoChannelSet + "\n" + "audio:" + att
						+ "\n" + "source:pc";
			else
				s = "channel_change#source\n" + "video:" + VideoChannelSet + "\n" + "audio:" + att
						+ "\n" + "source:record";
		}
		SetPlayModeStr(s);
		return 1;
	}

	public int Login(String video, String time) {
		int streaminfo = 2;
		int ChannelType;
		int parm3 = 0;
		int connectprotocal;

		VideoChannelSet = video.replace(",", ";");

		LOG(LL.V, "mLiveLib.Login() VideoChannelSet=" + VideoChannelSet);

		// Channel counts 4, 6, 8, 9, 12 and 16 map to ChannelType 1 to 6; any other count gives 7
		// for a super DVR, otherwise 0 up to 6 channels and 6 above, so 32 channels gives 6.
		connectprotocal = PelmetraLib.getRtspServerId(liveInfo);
		// Determine ChannelType for different devices
		if (liveInfo.VideoChNum == 4) {
			ChannelType = 1;
		} else if (liveInfo.VideoChNum == 6) {
			ChannelType = 2;
		} else if (liveInfo.VideoChNum == 8) {
			ChannelType = 3;
		} else if (liveInfo.VideoChNum == 9) {
			ChannelType = 4;
		} else if (liveInfo.VideoChNum == 12) {
			ChannelType = 5;
		} else if (liveInfo.VideoChNum == 16) {
			ChannelType = 6;
		} else if (liveInfo.IsSuperDvr) {
			ChannelType = 7;
		} else {
			if (liveInfo.VideoChNum <= 6)
				ChannelType = 0;
			else
				ChannelType = 6;
		}

		// streaminfo ends as 2 when frame-rate control is supported with value 1, 1 for any other
		// value, and 0 when unsupported.
		if (liveInfo.IsSupportFrameRateControl) {
			if (liveInfo.FrameRateControlValue != 1)
				streaminfo = 1;
		} else {
			streaminfo = 0;
		}

		// Cloud sessions start with the cloud user name, QR-code sessions with "guest", others
		// empty, and "&" plus streaminfo is appended, giving for example "guest&1".
		String tmp = "";

		if (liveInfo.IsCloud)
			tmp = PelmetraLib.pref_cloud_username;
		else if (liveInfo.IsQRCode)
			tmp = "guest";

		tmp += "&" + streaminfo;
		// The cache size preference is multiplied by 1024, so "4" gives 4096.
		int cache = Integer.parseInt(PelmetraLib.pref_stream_cache_size) * 1024;

		this.PlayAudioFlag = false;
		this.HasLoginResponse = false;

		// Only the first channel goes into the URL: "2,5" becomes "2;5", then s is "2" and the
		// path ends in "ch2_ch2/" followed by the time.
		String s = VideoChannelSet;
		if (s.contains(";"))
			s = VideoChannelSet.split(";")[0];

		url = "rtsp://" + liveInfo.URI + "/playback/video_audio/pc/" + "ch" + s + "_ch" + s + "/"
				+ time;
		LOG(LL.V, "mLiveLib.Login() [" + url + "]");
		int i = mLiveLib.Login(257, liveInfo.Username, liveInfo.Password, url, s,
				ChannelType, connectprotocal, parm3, tmp, cache);
		LOG(LL.V, "mLiveLib.Login() [" + url + "] --> " + i);

		// Only a return of 1 counts as success; on failure HasLoginResponse is set directly, so
		// IsHasLoginResponse reports true without any callback.
		this.LoginOkFlag = (i == 1) ? true : false;
		LogOutOkFlag = !LoginOkFlag;
		if (LoginOkFlag)
			parent_cgi._CanShowAudio();
		else
			HasLoginResponse = true;

		return i;
	}

	/**
	 * Records the new size and format, re-creates the decoder (the first resize of a channel skips
	 * the deinit), forces a wait for an I-frame and allocates a fresh bitmap; any exception is
	 * logged and swallowed.
	 */
	private void __ResizeImage(int subChannel) {
		try {
			LOG(LL.V, "Live._ResizeImage(" + subChannel + ") new size="
					+ mLiveLib.width + "x" + mLiveLib.height + "[" + mLiveLib.streamFormat + "]"
					+ ", temp-size=" + LibBmpWidth[subChannel] + "x" + LibBmpHeight[subChannel]
					+ "[" + LibBmpFormat[subChannel] + "]");
			LibBmpWidth[subChannel] = mLiveLib.width;
			LibBmpHeight[subChannel] = mLiveLib.height;
			LibBmpFormat[subChannel] = mLiveLib.streamFormat;

			if (!DecoderNvrNotFirstTime[subChannel]) {
				DecoderNvrNotFirstTime[subChannel] = true;
			} else {
				deinitDecoder(subChannel);
			}
			int ret = initDecoder(subChannel);
			if (ret != 1) {
				LOG(LL.E, "Live.__ResizeImage initDecoder(" + subChannel + ") Error!!!");
			}
			WaitForIFrame[subChannel] = true;
			bitmapNVR[subChannel] = Bitmap.createBitmap(LibBmpWidth[subChannel],
					LibBmpHeight[subChannel], Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			LOG(LL.E, "_ResizeImage(" + subChannel + ") Error!!! e=" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the decoder once, maps stream format 1 to type 2 and 2 to type 1, keeps 3 and 4, and
	 * leaves the type unchanged for other formats. Returns decoderInit's result, or 0 if an
	 * exception was thrown; DecoderInit is set even when the result is not 1.
	 */
	private int initDecoder(int subChannel) {
		int ret = 0;
		try {
			if (mDecoder == null) {
				mDecoder = DecoderJNILib.getInstance(parent_cgi);
			}

			liveInfo.IsCanLiveRecord[subChannel] = false;
			switch (mLiveLib.streamFormat) {
			case 1:
				mDecoder.nDecoderType = 2;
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
			LOG(LL.V, "000 initDecoder(" + subChannel + ") mDecoder.nDecoderType = "
					+ mDecoder.nDecoderType);
			ret = mDecoder.decoderInit(subChannel, mDecoder.bitstreamBuf);
			DecoderInit[subChannel] = true;
			if (ret == 1)
				LOG(LL.V, "sin mDecoderLib.DecoderInit(" + subChannel + ") OK!!!");
			else
				LOG(LL.E, "sin mDecoderLib.DecoderInit(" + subChannel + ") -> " + ret);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(parent_cgi, "initDecoder()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(parent_cgi, "initDecoder()", e);
		}
		return ret;
	}

	private void deinitDecoder(int subChannel) {
		if (mDecoder == null)
			return;

		try {
			int ret = mDecoder.decoderDeinit(subChannel);
			LOG(LL.I, "Live mDecoderLib.decoderDeinit(" + subChannel + ") -> " + ret);
		} catch (Exception e) {
			PelmetraLib.ELog(parent_cgi, "deinitDecoder(" + subChannel + ")", e);
		}
	}

	/**
	 * Releases only the flagged channels among the first VideoChNum; an exception ends the loop,
	 * and the flags stay set.
	 */
	private void deinitDecoderAll() {
		if (mDecoder == null)
			return;

		try {
			for (int i = 0; i < liveInfo.VideoChNum; i++) {
				if (DecoderInit[i]) {
					int ret = mDecoder.decoderDeinit(i);
					LOG(LL.I, "Live deinitDecoderAll() mDecoderLib.decoderDeinit(" + i
							+ ") -> " + ret);
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(parent_cgi, "deinitDecoderAll()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(parent_cgi, "deinitDecoderAll()", e);
		}
	}

	private void VideoStreamImage() {
		try {
			// mLiveLib.subChannel is 1-based, so channel 1 maps to index 0.
			int SubChannel = mLiveLib.subChannel - 1;

			// A missing bitmap is created here only when the stored size still matches; otherwise
			// the size check below replaces it.
			if (bitmapNVR[SubChannel] == null) {
				if (LibBmpWidth[SubChannel] != mLiveLib.width
						|| LibBmpHeight[SubChannel] != mLiveLib.height) {
					LOG(LL.V, "bitmapNVR[" + SubChannel
							+ "] == null !!!  will re-new bitmapNVR");
				} else {
					LOG(LL.W, "what??? bitmapNVR[" + SubChannel + "] == null !!!");
					bitmapNVR[SubChannel] = Bitmap.createBitmap(LibBmpWidth[SubChannel],
							LibBmpHeight[SubChannel], Bitmap.Config.ARGB_8888);
				}
			}

			// In single-channel mode, frames from other channels are dropped, e.g. VideoChannelSet
			// "3" ignores subChannel 2.
			if (!VideoChannelSet.contains(";"))
				if (Integer.parseInt(this.VideoChannelSet) != mLiveLib.subChannel)
					return;

			// The first drawn frame clears FirstDrawFlag, which enables SetAudioChannel and
			// SetAudioChCmd; with several channels it also resends the full channel set with audio
			// off.
			if (FirstDrawFlag) {
				LOG(LL.I, "first!! Live._VideoStreamImage(" + mLiveLib.subChannel
						+ ") => OK!!");
				FirstDrawFlag = false;

				String s = "";
				if (VideoChannelSet.contains(";")) {
					s = "channel_change\n" + "video:" + VideoChannelSet + "\n" + "audio:" + "0";
					LOG(LL.V, "SetPlayModeStr s = " + s);
					SetPlayModeStr(s);
				}
			}

			mDecoder.nOutImageWidth = mLiveLib.width;
			mDecoder.nOutImageHeight = mLiveLib.height;

			// Construct Parameter
			int PostParam = 16;

			if (mLiveLib.imageMode == 1) {
				PostParam |= 0x05;
			} else if (mLiveLib.imageMode == 3) {
				if (!liveInfo.IsNVR && !liveInfo.IsMultistreamIndep) {
					PostParam |= 0x01;
				}
			}

			// Post Process
			mDecoder.bPostProcess = ((byte) (PostParam | 0x40));

			// A size or format change seen here without a resize callback replaces the bitmap but
			// leaves the decoder as it is.
			if (LibBmpWidth[SubChannel] != mLiveLib.width
					|| LibBmpHeight[SubChannel] != mLiveLib.height
					|| LibBmpFormat[SubChannel] != mLiveLib.streamFormat) {
				LOG(LL.V, "xxx resize image LibBmpWidth(" + SubChannel + ") size="
						+ LibBmpWidth[SubChannel] + "x" + LibBmpHeight[SubChannel]);
				LOG(LL.V, "xxx resize image LiveLib(" + SubChannel + ") size="
						+ mLiveLib.width + "x" + mLiveLib.height);

				LibBmpWidth[SubChannel] = mLiveLib.width;
				LibBmpHeight[SubChannel] = mLiveLib.height;
				LibBmpFormat[SubChannel] = mLiveLib.streamFormat;
				LOG(LL.V, "VideoStreamImage() xxx resize new Bitmap[" + 0
						+ "] Bitmap.createBitmap()");
				bitmapNVR[SubChannel] = Bitmap.createBitmap(LibBmpWidth[SubChannel],
						LibBmpHeight[SubChannel], Bitmap.Config.ARGB_8888);
			}
			if (WaitForIFrame[SubChannel]) {
				if (mLiveLib.isIFrame != 1) {
					LOG(LL.V, "<<<" + SubChannel + ">>> wait for iFrame --> return!!!");
					return;
				} else {
					LOG(LL.I, "<<<" + SubChannel + ">>> got a iFrame!!!");
					WaitForIFrame[SubChannel] = false;
				}
			}

			// decode buffer
			int ret = mDecoder.decoderDecode(SubChannel, mLiveLib.bitstreamBuf, mLiveLib.buflen);
			if (ret != 1)
				return;
			mDecoder.bitstreamBuf.position(0);
			intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
			// convert to bitmap
			if (bitmapNVR[SubChannel] != null)
				bitmapNVR[SubChannel].copyPixelsFromBuffer(intBuffer);
			// update live image
			parent_cgi._UpdateImage(bitmapNVR[SubChannel], mLiveLib.subChannel);

			// Time strings containing "00/00" are skipped, and a time is cached only when the
			// parent accepts it, so a rejected time is offered again on the next frame.
			if (!mLiveLib.rtsppbTime.equals(TmpServerTime)) {
				if (!mLiveLib.rtsppbTime.contains("00/00")) {
					boolean flag = parent_cgi._RtspUpdateTextView(mLiveLib.rtsppbTime);
					if (flag)
						TmpServerTime = mLiveLib.rtsppbTime;
				}
			}

			// Status is forwarded only on change; since it starts at 0, an initial status of 0 is
			// never reported.
			if (mLiveLib.rtsppbStatus != TmpRtspPbStatus) {
				TmpRtspPbStatus = mLiveLib.rtsppbStatus;
				parent_cgi._RtspUpdatePlayMode(TmpRtspPbStatus);
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(parent_cgi, "_VideoStreamImage()", e);
		} catch (OutOfMemoryError e) {
			LOG(LL.E, "Live._VideoStreamImage() => Out of memory error :(");
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			PelmetraLib.ELog(parent_cgi, "_VideoStreamImage()", e);
		}
	}

	/**
	 * Audio is forwarded only when pass-all is off, SetAudioOn(true) was called and the library
	 * has an audio buffer.
	 */
	private void AudioStream(int subChannel) {
		if (PASS_ALL)
			return;
		if (!PlayAudioFlag)
			return;
		if (mLiveLib != null && mLiveLib.audiostreamBuf != null) {
			parent_cgi._UpdateAudio(subChannel, mLiveLib.audioLen, mLiveLib.audiostreamBuf);
		}
	}

	/**
	 * Needs Init first, since mLiveLib is used without a null check.
	 */
	public void SetPassAll(boolean flag) {
		this.PASS_ALL = flag;
		mLiveLib.SetPassAll(PASS_ALL);
		LOG(LL.E, "SetPassAll => " + PASS_ALL);
	}

	/**
	 * 0xff means there is no library or no successful login.
	 */
	public int GetStreamFormat() {
		if (mLiveLib == null || !LoginOkFlag)
			return 0xff;
		return mLiveLib.streamFormat;
	}

	/**
	 * Only sets the flag; it takes effect in AudioStream and in the next command built by
	 * SetRtspPbCtrl or SetAudioChCmd.
	 */
	public int SetAudioOn(boolean play) {
		LOG(LL.V, "SetAudioOn audio on: " + play);
		PlayAudioFlag = play;
		return 1;
	}

	/**
	 * Before login or the first drawn frame the channel is ignored, yet 1 is still returned.
	 */
	public int SetAudioChannel(int channel) {
		if (mLiveLib == null || !LoginOkFlag || FirstDrawFlag)
			return 1;

		AudioChannel = channel + "";
		LOG(LL.V, "SetAudioChannel audio ch:" + AudioChannel);
		return 1;
	}

	public void SetAudioChCmd() {
		if (mLiveLib == null || !LoginOkFlag || FirstDrawFlag)
			return;
		String att;
		if (PlayAudioFlag)
			att = AudioChannel;
		else
			att = "0";

		LOG(LL.E, "SetParameter ===> audio:" + att);
		String s = "channel_change\n" + "audio:" + att;
		SetPlayModeStr(s);
	}

	/**
	 * Prefixes "playback_ctrl=" and sends it through SetParameter(1, ...); without a library or
	 * login it does nothing and still returns 1.
	 */
	public int SetPlayModeStr(String mode) {
		if (mLiveLib == null || !LoginOkFlag)
			return 1;
		LOG(LL.D, ">>> SetParameter playback_ctrl=" + mode);
		mLiveLib.SetParameter(1, "playback_ctrl=" + mode);
		return 1;
	}

	public boolean IsHasLoginResponse() {
		return this.HasLoginResponse;
	}

	public boolean IsLoginOk() {
		return this.LoginOkFlag;
	}

	/**
	 * doingDeInitFlag blocks re-entry until teardown finishes. After a login, pass-all is set and
	 * a last message of -2 destroys at once without Logout; otherwise the logout thread runs.
	 * Without a login only channel 0's decoder is released before the library exits.
	 */
	public void DeInit() {
		LOG(LL.E, "PBRtspLib => DeInit()");
		if (doingDeInitFlag) {
			Log.e("AAA", "PBRtspLib => DeInit() doingDeInitFlag... return!!!");
			return;
		}

		doingDeInitFlag = true;

		if (LoginOkFlag) {
			LogOutOkFlag = false;
			LoginOkFlag = false;
			if (mLiveLib != null) {
				mLiveLib.SetPassAll(true);
			}
			LOG(LL.I, "DDD => logoutLivecTask()");
			if (mMsg == -2) {
				LiveLogoutHandler(2);
			} else
				PelmetraLib.executeAsyncTask(new LogoutLivecTask(), new Integer[] { 0 });
		} else {
			deinitDecoder(0);
			PlayAudioFlag = false;
			if (mLiveLib != null) {
				mLiveLib.Exit();
			}
			mLiveLib = null;
			LogOutOkFlag = true;
			doingDeInitFlag = false;
		}
	}

	/**
	 * doInBackground only starts a plain thread and returns null at once, so the waits below do
	 * not hold the task.
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(final Integer... args) {
			LOG(LL.V, "DDD => logoutLivecTask() new Thread()");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						LOG(LL.V, "DDD => logoutLivecTask() mMsg=" + mMsg);
						// Waits up to 20 x 100 ms = 2 s for a first message, logs out, waits up to
						// 20 x 20 ms = 0.4 s for -6 or -7, and adds 200 ms unless mMsg is -7, so
						// at most about 2.6 s before the destroy step.
						int i = 20; // 2 sec
						while (mMsg == 255 && i > 0) {
							Thread.sleep(100);
							i--;
							LOG(LL.V, "DDD => logoutLivecTask() Thread.sleep(100); -->"
									+ i);
						}
						LOG(LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(1);");
						LiveLogoutHandler(1);
						int j = 20; // 0.4 sec
						while (mMsg != -6 && mMsg != -7 && j > 0) {
							Thread.sleep(20);
							j--;
						}
						if (mMsg != -7)
							Thread.sleep(200);
						LOG(LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(2);");
						LiveLogoutHandler(2);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}).start();
			return null;
		}
	}

	/**
	 * What 1 calls Logout with ManualFreeFlag; any other value releases the decoders, exits the
	 * library, recycles and drops the bitmaps, and resets the flags so DeInit can run again.
	 */
	private void LiveLogoutHandler(int what) {
		LOG(LL.V, "DDD ----=> LiveLogoutHandler(what:" + what + ");");
		switch (what) {
		case 1: // do Logout
			LOG("mLiveLib.Logout() [" + url + "] mMsg=" + mMsg);
			if (mLiveLib != null)
				mLiveLib.Logout(1, ManualFreeFlag);
			LOG("mLiveLib.Logout() [" + url + "] OK");
			LOG(LL.W, "K111 => onDestroy() mMsg=" + mMsg);
			break;
		default: // do Destroy
			LoginOkFlag = false;
			LOG(LL.W, "K222 => onDestroy() mMsg=" + mMsg);
			deinitDecoderAll();
			PlayAudioFlag = false;
			LOG("mLiveLib.Exit() [" + url + "] mMsg=" + mMsg);
			if (mLiveLib != null)
				mLiveLib.Exit();
			mLiveLib = null;
			LOG("mLiveLib.Exit() OK");
			intBuffer = null;
			for (int i = 0; i < bitmapNVR.length; i++) {
				if (bitmapNVR[i] != null) {
					LOG(LL.V, "bitmapNVR[" + i + "].recycle();");
					bitmapNVR[i].recycle();
				}
			}
			bitmapNVR = null;
			LogOutOkFlag = true;
			doingDeInitFlag = false;
			System.gc();
			break;
		}
	}
}
